// Stand-in for the host IDE's TestCloud device provider: devices, uploaded applications and URLs come from the project's settings/internal/testcloud.json.
package com.kms.katalon.testcloud.service;

import com.belsatro.capability.constant.DriverType;
import com.belsatro.mobile.core.enums.MobileDevicePlatform;
import com.belsatro.mobile.core.interfaces.IMobileApplication;
import com.belsatro.mobile.core.interfaces.IMobileDevice;
import com.belsatro.mobile.core.interfaces.IMobileProvider;
import com.belsatro.mobile.models.CapabilitySettings;
import com.belsatro.recorder.mobile.core.models.TestCloudProviderConfiguration;
import com.kms.katalon.testcloud.core.model.exception.TestCloudException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

public class TestCloudProvider implements IMobileProvider {
    private static final String SETTINGS = "settings/internal/testcloud.json";

    private final TestCloudProviderConfiguration configuration = new TestCloudProviderConfiguration();

    @Override
    public List<IMobileDevice> getDevices(MobileDevicePlatform platform) {
        return new ArrayList<>(onPlatform(settings(new Settings()).getDevices(), platform));
    }

    @Override
    public List<IMobileApplication> getApplications(MobileDevicePlatform platform) {
        return new ArrayList<>(onPlatform(settings(new Settings()).getApplications(), platform));
    }

    /** The live configuration with the upload URL of the project's settings. */
    @Override
    public ITestCloudProviderConfiguration getConfiguration() {
        configuration.setUploadApplicationUrl(settings(new Settings()).getUploadApplicationUrl());
        return configuration;
    }

    /** The Remote execution settings for a TestCloud device of the project's settings. */
    public Map<String, Object> buildExecutionSettings(MobileDevicePlatform platform, String deviceId) throws TestCloudException {
        Settings settings = settings(null);
        if (onPlatform(settings.getDevices(), platform).stream().noneMatch(d -> d.getId().equals(deviceId))) {
            throw new TestCloudException("No TestCloud device " + deviceId + " on platform " + platform);
        }
        Map<String, Object> capabilities = new HashMap<>();
        capabilities.put("platformName", platform == MobileDevicePlatform.IOS ? "iOS" : "Android");
        capabilities.put("appium:udid", deviceId);
        return new CapabilitySettings(settings.getRemoteWebDriverUrl(),
                platform == MobileDevicePlatform.IOS ? DriverType.IOS_DRIVER : DriverType.ANDROID_DRIVER,
                capabilities).toExecutionSettings();
    }

    private static Settings settings(Settings orElse) {
        return CapabilitySettings.read(SETTINGS, Settings.class, "TestCloud settings", orElse);
    }

    private static List<Entry> onPlatform(List<Entry> entries, MobileDevicePlatform platform) {
        return entries.stream().filter(e -> e.getPlatform() == platform).toList();
    }

    @Getter
    @Setter
    @NoArgsConstructor
    public static class Settings {
        private String remoteWebDriverUrl;
        private String uploadApplicationUrl;
        private List<Entry> devices = new ArrayList<>();
        private List<Entry> applications = new ArrayList<>();
    }

    /** A device or an uploaded application. */
    @Getter
    @Setter
    @NoArgsConstructor
    public static class Entry implements IMobileDevice, IMobileApplication {
        private String id;
        private String name;
        private MobileDevicePlatform platform;
    }
}
