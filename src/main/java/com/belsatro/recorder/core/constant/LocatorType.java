package com.belsatro.recorder.core.constant;

/**
 * The ways a captured object can be located; one constant per host IDE locator strategy.
 */
public enum LocatorType {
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
