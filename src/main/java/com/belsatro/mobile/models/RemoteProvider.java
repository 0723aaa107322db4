package com.belsatro.mobile.models;

import com.belsatro.mobile.core.enums.MobileDevicePlatform;
import com.belsatro.mobile.core.enums.MobileProvider;
import com.belsatro.mobile.core.interfaces.IMobileApplication;
import com.belsatro.mobile.core.interfaces.IMobileDevice;
import com.belsatro.mobile.core.interfaces.IMobileProvider;
import com.belsatro.recorder.mobile.core.models.RemoteProviderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A remote Appium server; the device is picked by the desired capabilities, so no devices are
 * listed.
 */
public class RemoteProvider implements IMobileProvider {

    private final RemoteProviderConfiguration configuration = new RemoteProviderConfiguration();

    @Override
    public MobileProvider getType() {
        return MobileProvider.REMOTE;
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
    public RemoteProviderConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Settings from the remote configuration: execution.drivers.system.Remote holds
     * remoteWebDriverUrl and remoteMobileDriver (a DriverType name);
     * execution.drivers.preferences.Remote holds the desired capabilities.
     */
    public Map<String, Object> buildExecutionSettings() {
        Map<String, Object> system = new HashMap<>();
        system.put("remoteWebDriverUrl", configuration.getRemoteServerUrl());
        if (configuration.getDriverType() != null) {
            system.put("remoteMobileDriver", configuration.getDriverType().name());
        }
        Map<String, Object> preferences = new HashMap<>();
        if (configuration.getDesiredCapabilities() != null) {
            preferences.putAll(configuration.getDesiredCapabilities());
        }
        Map<String, Object> drivers = new HashMap<>();
        drivers.put("system", new HashMap<>(Map.of("Remote", system)));
        drivers.put("preferences", new HashMap<>(Map.of("Remote", preferences)));
        return new HashMap<>(Map.of("execution", new HashMap<>(Map.of("drivers", drivers))));
    }
}
