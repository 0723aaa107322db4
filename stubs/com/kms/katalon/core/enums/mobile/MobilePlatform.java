// Stand-in for the host IDE's mobile platforms.
package com.kms.katalon.core.enums.mobile;

public enum MobilePlatform {
    ANDROID,
    IOS
}
