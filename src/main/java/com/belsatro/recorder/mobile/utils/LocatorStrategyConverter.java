/*
 * Maps the recorder's LocatorType to Katalon's LocatorStrategy and back, pairing each of the
 * twelve listed constants with the one of the same name. CapturedObjectConverter calls toStrategy
 * when it fills a MobileTestObject's selected strategy and its locator map. The two switches list
 * the cases in a different order but pair the same names, so a round trip returns the starting
 * constant.
 */
package com.belsatro.recorder.mobile.utils;

import com.belsatro.recorder.core.constant.LocatorType;
import com.kms.katalon.core.enums.mobile.LocatorStrategy;

public class LocatorStrategyConverter {

    public static LocatorStrategy toStrategy(LocatorType type) {
        // Null maps to null, and toMobileTestObject relies on this to skip null locator keys
        // instead of failing.
        if (type == null) {
            return null;
        }
        switch (type) {
            case ATTRIBUTES:
                return LocatorStrategy.ATTRIBUTES;
            case XPATH:
                return LocatorStrategy.XPATH;
            case IMAGE:
                return LocatorStrategy.IMAGE;
            case ACCESSIBILITY:
                return LocatorStrategy.ACCESSIBILITY;
            case CLASS_NAME:
                return LocatorStrategy.CLASS_NAME;
            case ID:
                return LocatorStrategy.ID;
            case NAME:
                return LocatorStrategy.NAME;
            case ANDROID_VIEWTAG:
                return LocatorStrategy.ANDROID_VIEWTAG;
            case ANDROID_UI_AUTOMATOR:
                return LocatorStrategy.ANDROID_UI_AUTOMATOR;
            case IOS_PREDICATE_STRING:
                return LocatorStrategy.IOS_PREDICATE_STRING;
            case IOS_CLASS_CHAIN:
                return LocatorStrategy.IOS_CLASS_CHAIN;
            case CUSTOM:
                return LocatorStrategy.CUSTOM;
            // Any LocatorType constant beyond the twelve listed lands here and throws, which
            // aborts the whole toMobileTestObject conversion.
            default:
                throw new IllegalArgumentException("Unsupported LocatorType: " + type);
        }
    }

    public static LocatorType toType(LocatorStrategy strategy) {
        // Null passes through as null, as in toStrategy.
        if (strategy == null) {
            return null;
        }
        switch (strategy) {
            case ATTRIBUTES:
                return LocatorType.ATTRIBUTES;
            case ACCESSIBILITY:
                return LocatorType.ACCESSIBILITY;
            case CLASS_NAME:
                return LocatorType.CLASS_NAME;
            case ID:
                return LocatorType.ID;
            case NAME:
                return LocatorType.NAME;
            case XPATH:
                return LocatorType.XPATH;
            case IMAGE:
                return LocatorType.IMAGE;
            case ANDROID_VIEWTAG:
                return LocatorType.ANDROID_VIEWTAG;
            case ANDROID_UI_AUTOMATOR:
                return LocatorType.ANDROID_UI_AUTOMATOR;
            case IOS_PREDICATE_STRING:
                return LocatorType.IOS_PREDICATE_STRING;
            case IOS_CLASS_CHAIN:
                return LocatorType.IOS_CLASS_CHAIN;
            case CUSTOM:
                return LocatorType.CUSTOM;
            // The same failure applies to a LocatorStrategy constant outside the twelve. Both
            // switches must be extended together to keep the mapping reversible.
            default:
                throw new IllegalArgumentException("Unsupported LocatorStrategy: " + strategy);
        }
    }
}
