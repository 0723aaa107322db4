// Stand-in for the host IDE's TestCloud provider settings.
package com.kms.katalon.testcloud.service;

import com.belsatro.mobile.core.interfaces.IMobileProviderConfiguration;

public interface ITestCloudProviderConfiguration extends IMobileProviderConfiguration {

    String getUploadApplicationUrl();
}
