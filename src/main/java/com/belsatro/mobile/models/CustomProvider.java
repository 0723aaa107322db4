package com.belsatro.mobile.models;

import com.belsatro.mobile.core.enums.MobileDevicePlatform;
import com.belsatro.mobile.core.enums.MobileProvider;
import com.belsatro.mobile.core.interfaces.IMobileApplication;
import com.belsatro.mobile.core.interfaces.IMobileDevice;
import com.belsatro.mobile.core.interfaces.IMobileProvider;
import com.belsatro.recorder.core.domain.exception.RecordingException;
import com.belsatro.recorder.mobile.core.models.CustomProviderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A named custom execution profile of the project; the device is picked by the profile, so no
 * devices are listed.
 */
public class CustomProvider implements IMobileProvider {

    private final CustomProviderConfiguration configuration = new CustomProviderConfiguration();

    @Override
    public MobileProvider getType() {
        return MobileProvider.CUSTOM;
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
    public CustomProviderConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Reading the named profile from the project is not written yet, so every profile counts as
     * missing.
     */
    public Map<String, Object> buildExecutionSettings(String profileName) {
        throw new RecordingException("The custom execution profile '" + profileName + "' cannot be read: profile reading is not implemented yet");
    }
}
