package com.belsatro.recorder.mobile.core.models;

import com.belsatro.capability.constant.DriverType;

import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * REMOTE provider: the project's remote capability settings plus the shared application settings.
 */
@Getter
@Setter
@NoArgsConstructor
public class RemoteProviderConfiguration extends MobileProviderConfiguration {

    private String remoteServerUrl;

    /**
     * The test expects the stored remoteMobileDriver value IOS_DRIVER to arrive here.
     */
    private DriverType driverType;

    private Map<String, Object> desiredCapabilities;
}
