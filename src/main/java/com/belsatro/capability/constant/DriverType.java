/*
 * Kinds of mobile driver; CapabilitySettings writes the chosen name into Remote settings.
 */
package com.belsatro.capability.constant;

public enum DriverType {
    ANDROID_DRIVER,
    IOS_DRIVER
}
