/*
 * Device platform; LocalProvider runs adb for ANDROID and idevice_id for IOS.
 */
package com.belsatro.mobile.core.enums;

public enum MobileDevicePlatform {
    ANDROID,
    IOS
}
