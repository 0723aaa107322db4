// Stand-in for the host IDE's mobile driver types.
package com.kms.katalon.core.mobile.driver;

public enum MobileDriverType {
    ANDROID_DRIVER,
    IOS_DRIVER
}
