package com.belsatro.recorder.mobile.core.models;

import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * CUSTOM provider: a named custom execution profile of the project plus the shared application
 * settings.
 */
@Getter
@Setter
@NoArgsConstructor
public class CustomProviderConfiguration extends MobileProviderConfiguration {

    /**
     * Starting a recording with a name that no profile has fails with a RecordingException that
     * quotes the name.
     */
    private String profileName;

    private Map<String, Object> desiredCapabilities;
}
