package com.belsatro.mobile.core.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The part of the iOS "mobile: deviceScreenInfo" result the recorder uses; other keys are ignored.
 */
@Getter
@Setter
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceScreenInfo {
    /**
     * Stays 0 when the result has no scale key, so check it before dividing by it.
     */
    private float scale;
}
