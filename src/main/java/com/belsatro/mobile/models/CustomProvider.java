package com.belsatro.mobile.models;

import com.belsatro.mobile.core.enums.MobileDevicePlatform;
import com.belsatro.mobile.core.interfaces.IMobileApplication;
import com.belsatro.mobile.core.interfaces.IMobileDevice;
import com.belsatro.mobile.core.interfaces.IMobileProvider;
import com.belsatro.recorder.mobile.application.MobileRecorderSessionContext;
import com.belsatro.recorder.mobile.core.models.CustomProviderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A named custom execution profile of the project; the device is picked by the profile, so no
 * devices are listed.
 */
public class CustomProvider implements IMobileProvider {

    /**
     * Holds the profile of the last successful build. It is empty until then.
     */
    private final CustomProviderConfiguration configuration = new CustomProviderConfiguration();

    @Override
    public List<IMobileDevice> getDevices(MobileDevicePlatform platform) {
        return new ArrayList<>();
    }

    @Override
    public List<IMobileApplication> getApplications(MobileDevicePlatform platform) {
        return new ArrayList<>();
    }

    @Override
    public CustomProviderConfiguration getConfiguration() {
        return configuration;
    }

    /** Reads the profile (same shape as the remote settings) and keeps its name and capabilities. */
    public Map<String, Object> buildExecutionSettings(String profileName) {
        // For example, the profile "Pixel" is read from
        // CUSTOM_EXECUTION_CONFIG_ROOT_FOLDER_RELATIVE_PATH/Pixel.json in the project folder. A
        // missing profile throws, since orElse is null.
        CapabilitySettings settings = CapabilitySettings.read(
                MobileRecorderSessionContext.CUSTOM_EXECUTION_CONFIG_ROOT_FOLDER_RELATIVE_PATH + File.separator
                        + profileName + ".json",
                CapabilitySettings.class, "Custom execution profile '" + profileName + "'", null);
        // Updated only after a successful read, so a failed read keeps the previous profile.
        configuration.setProfileName(profileName);
        configuration.setDesiredCapabilities(settings.getDesiredCapabilities());
        return settings.toExecutionSettings();
    }
}
