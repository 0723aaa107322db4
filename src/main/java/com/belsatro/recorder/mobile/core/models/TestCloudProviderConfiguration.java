package com.belsatro.recorder.mobile.core.models;

import com.kms.katalon.testcloud.service.ITestCloudProviderConfiguration;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * TESTCLOUD provider: the shared application settings plus the URL applications are uploaded to.
 */
@Getter
@Setter
@NoArgsConstructor
public class TestCloudProviderConfiguration extends MobileProviderConfiguration
        implements ITestCloudProviderConfiguration {

    /**
     * The test expects this to be read from the project's TestCloud settings file.
     */
    private String uploadApplicationUrl;
}
