package com.belsatro.mobile.models;

import com.belsatro.mobile.core.enums.MobileDevicePlatform;
import com.belsatro.mobile.core.interfaces.IMobileApplication;
import com.belsatro.mobile.core.interfaces.IMobileDevice;
import com.belsatro.mobile.core.interfaces.IMobileProvider;
import com.belsatro.recorder.mobile.core.models.RemoteProviderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A remote Appium server named by the project's remote capability settings; the device is picked
 * by the desired capabilities, so no devices are listed.
 */
public class RemoteProvider implements IMobileProvider {

    /**
     * Relative to the current project's folder.
     */
    private static final String SETTINGS = "settings/internal/remote_capability.json";

    private static final String WHAT = "Remote capability settings";

    private final RemoteProviderConfiguration configuration = new RemoteProviderConfiguration();

    @Override
    public List<IMobileDevice> getDevices(MobileDevicePlatform platform) {
        return new ArrayList<>();
    }

    @Override
    public List<IMobileApplication> getApplications(MobileDevicePlatform platform) {
        return new ArrayList<>();
    }

    /** The live configuration, refreshed from the project's settings file (emptied when there is none). */
    @Override
    public RemoteProviderConfiguration getConfiguration() {
        // Reads the file on every call. A missing file resets the configuration: null URL and
        // driver type, no capabilities.
        refresh(CapabilitySettings.read(SETTINGS, CapabilitySettings.class, WHAT, new CapabilitySettings()));
        return configuration;
    }

    public Map<String, Object> buildExecutionSettings() {
        // Here the file is required. Unlike getConfiguration, a missing file throws
        // RecordingException.
        CapabilitySettings settings = CapabilitySettings.read(SETTINGS, CapabilitySettings.class, WHAT, null);
        // Refreshed before building, so the configuration matches the settings that are returned.
        refresh(settings);
        return settings.toExecutionSettings();
    }

    private void refresh(CapabilitySettings settings) {
        // All three fields are overwritten, so nothing survives from an earlier read.
        configuration.setRemoteServerUrl(settings.getRemoteWebDriverUrl());
        configuration.setDriverType(settings.getRemoteMobileDriver());
        configuration.setDesiredCapabilities(settings.getDesiredCapabilities());
    }
}
