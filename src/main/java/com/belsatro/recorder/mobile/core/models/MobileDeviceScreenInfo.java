package com.belsatro.recorder.mobile.core.models;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Screen size in pixels and the device scale factor (1 on Android).
 */
@Getter
@AllArgsConstructor
public class MobileDeviceScreenInfo {

    private final int width;

    private final int height;

    /**
     * A float, because the factor need not be a whole number.
     */
    private final float scale;
}
