package com.belsatro.recorder.mobile.infrastructure;

import com.belsatro.recorder.core.domain.exception.RecorderPreferencesException;
import com.belsatro.recorder.mobile.core.infrastructure.IMobileRecorderPreferences;
import com.belsatro.recorder.mobile.core.models.MobileRecorderConfiguration;

public class MobileRecorderPreferences implements IMobileRecorderPreferences {

    @Override
    public MobileRecorderConfiguration loadConfiguration() throws RecorderPreferencesException {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public void saveConfiguration(MobileRecorderConfiguration configuration) throws RecorderPreferencesException {
        throw new UnsupportedOperationException("TODO");
    }
}
