/*
 * Loads and saves the whole MobileRecorderConfiguration, one call each. Either call reports
 * failure as the checked RecorderPreferencesException, so callers must handle or declare it.
 */
package com.belsatro.recorder.mobile.core.infrastructure;

import com.belsatro.recorder.core.domain.exception.RecorderPreferencesException;
import com.belsatro.recorder.mobile.core.models.MobileRecorderConfiguration;

/**
 * Persists the mobile recorder configuration of the current project.
 */
public interface IMobileRecorderPreferences {

    MobileRecorderConfiguration loadConfiguration() throws RecorderPreferencesException;

    void saveConfiguration(MobileRecorderConfiguration configuration) throws RecorderPreferencesException;
}
