// Stand-in for the host IDE's mobile locator builder: a locator for a strategy from the object's properties.
package com.kms.katalon.core.mobile.keyword.internal;

import com.kms.katalon.core.enums.mobile.LocatorStrategy;
import com.kms.katalon.core.enums.mobile.MobilePlatform;
import com.kms.katalon.core.testobject.MobileTestObject;
import com.kms.katalon.core.testobject.TestObjectProperty;
import com.kms.katalon.core.testobject.TestObjectXpath;

import java.util.stream.Collectors;

public class MobileLocatorFinder {

    public static String findLocator(MobileTestObject testObject, LocatorStrategy strategy) {
        boolean ios = testObject.getPlatform() == MobilePlatform.IOS;
        switch (strategy) {
            case ATTRIBUTES:
                return attributesXpath(testObject);
            case XPATH:
                return testObject.getXpaths().stream().filter(TestObjectXpath::isActive).map(TestObjectXpath::getValue)
                        .findFirst().orElseGet(() -> attributesXpath(testObject));
            case IMAGE:
                return property(testObject, "image");
            case ID:
                return property(testObject, ios ? "name" : "resource-id");
            case ACCESSIBILITY:
                return property(testObject, ios ? "name" : "content-desc");
            case CLASS_NAME:
                return property(testObject, ios ? "type" : "class");
            case NAME:
                return property(testObject, ios ? "name" : "text");
            default:
                // The other strategies are not derived; the object's own value stays.
                return testObject.getLocatorValue(strategy);
        }
    }

    private static String property(MobileTestObject testObject, String name) {
        return testObject.getProperties().stream().filter(p -> name.equals(p.getName())).map(TestObjectProperty::getValue)
                .findFirst().orElse(null);
    }

    private static String attributesXpath(MobileTestObject testObject) {
        String conditions = testObject.getProperties().stream().filter(TestObjectProperty::isActive)
                .map(MobileLocatorFinder::condition).collect(Collectors.joining(" and "));
        return conditions.isEmpty() ? "//*" : "//*[" + conditions + "]";
    }

    private static String condition(TestObjectProperty property) {
        String attribute = "@" + property.getName();
        String value = property.getValue();
        String quoted = value.contains("'") ? "\"" + value + "\"" : "'" + value + "'";
        if (property.getCondition() == null) {
            return attribute + " = " + quoted;
        }
        switch (property.getCondition()) {
            case NOT_EQUAL:
                return attribute + " != " + quoted;
            case CONTAINS:
                return "contains(" + attribute + ", " + quoted + ")";
            case NOT_CONTAIN:
                return "not(contains(" + attribute + ", " + quoted + "))";
            case STARTS_WITH:
                return "starts-with(" + attribute + ", " + quoted + ")";
            case ENDS_WITH:
                return "substring(" + attribute + ", string-length(" + attribute + ") - string-length(" + quoted
                        + ") + 1) = " + quoted;
            case MATCHES_REGEX:
                return "matches(" + attribute + ", " + quoted + ")";
            case NOT_MATCH_REGEX:
                return "not(matches(" + attribute + ", " + quoted + "))";
            case EXPRESSION:
                return value;
            default:
                return attribute + " = " + quoted;
        }
    }
}
