// Stand-in for the host IDE's TestCloud device provider.
package com.kms.katalon.testcloud.service;

import com.belsatro.mobile.core.enums.MobileDevicePlatform;
import com.belsatro.mobile.core.enums.MobileProvider;
import com.belsatro.mobile.core.interfaces.IMobileApplication;
import com.belsatro.mobile.core.interfaces.IMobileDevice;
import com.belsatro.mobile.core.interfaces.IMobileProvider;
import com.belsatro.mobile.core.interfaces.IMobileProviderConfiguration;
import com.belsatro.recorder.mobile.core.models.TestCloudProviderConfiguration;
import com.kms.katalon.core.mobile.driver.MobileDriverType;
import com.kms.katalon.testcloud.core.model.exception.TestCloudException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestCloudProvider implements IMobileProvider {
    private final TestCloudProviderConfiguration configuration = new TestCloudProviderConfiguration();

    @Override
    public MobileProvider getType() {
        return MobileProvider.TESTCLOUD;
    }

    @Override
    public List<IMobileDevice> getDevices(MobileDevicePlatform platform) {
        return new ArrayList<>();
    }

    @Override
    public List<IMobileApplication> getApplications(MobileDevicePlatform platform) {
        return new ArrayList<>();
    }

    @Override
    public IMobileProviderConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Builds execution.drivers.{system,preferences}.Remote for the device: the driver type and
     * the device's platform and id.
     */
    public Map<String, Object> buildExecutionSettings(MobileDevicePlatform platform, String deviceId) throws TestCloudException {
        if (platform == null) {
            throw new TestCloudException("No device platform given for TestCloud device " + deviceId);
        }
        Map<String, Object> system = new HashMap<>();
        system.put("remoteMobileDriver",
                (platform == MobileDevicePlatform.IOS ? MobileDriverType.IOS_DRIVER : MobileDriverType.ANDROID_DRIVER).name());
        Map<String, Object> preferences = new HashMap<>();
        preferences.put("platformName", platform == MobileDevicePlatform.IOS ? "iOS" : "Android");
        preferences.put("appium:udid", deviceId);
        Map<String, Object> drivers = new HashMap<>();
        drivers.put("system", new HashMap<>(Map.of("Remote", system)));
        drivers.put("preferences", new HashMap<>(Map.of("Remote", preferences)));
        Map<String, Object> settings = new HashMap<>();
        settings.put("execution", new HashMap<>(Map.of("drivers", drivers)));
        return settings;
    }
}
