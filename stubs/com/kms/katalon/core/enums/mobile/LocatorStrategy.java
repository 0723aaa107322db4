// Stand-in for the host IDE's mobile locator strategies.
package com.kms.katalon.core.enums.mobile;

public enum LocatorStrategy {
    ATTRIBUTES,
    XPATH,
    IMAGE,
    ACCESSIBILITY,
    CLASS_NAME,
    ID,
    NAME,
    ANDROID_VIEWTAG,
    ANDROID_UI_AUTOMATOR,
    IOS_PREDICATE_STRING,
    IOS_CLASS_CHAIN,
    CUSTOM
}
