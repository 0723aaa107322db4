package com.belsatro.recorder.mobile.utils;

import com.belsatro.mobile.core.enums.MobileDevicePlatform;
import com.kms.katalon.core.mobile.driver.MobileDriverType;

/**
 * Maps a recorder device platform to the driver type the mobile runtime uses for it.
 */
public class MobileDevicePlatformConverter {

    public static MobileDriverType toMobileDriverType(MobileDevicePlatform platform) {
        // Null passes through as null, unlike a platform that has no mapping.
        if (platform == null) {
            return null;
        }
        switch (platform) {
            case ANDROID:
                return MobileDriverType.ANDROID_DRIVER;
            case IOS:
                return MobileDriverType.IOS_DRIVER;
            // Any platform other than Android and iOS is rejected rather than guessed.
            default:
                throw new IllegalArgumentException("Unsupported MobileDevicePlatform: " + platform);
        }
    }
}
