// Stand-in for the host IDE's mobile element finder: looks a test object up on the live driver.
package com.kms.katalon.core.mobile.helper;

import com.kms.katalon.core.enums.mobile.LocatorStrategy;
import com.kms.katalon.core.mobile.common.FindElementsResult;
import com.kms.katalon.core.testobject.MobileTestObject;

import io.appium.java_client.AppiumBy;
import io.appium.java_client.AppiumDriver;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

public class MobileCommonHelper {

    public static FindElementsResult findElementsByDefaultLocator(AppiumDriver driver, MobileTestObject testObject,
            int timeout) throws Exception {
        return findElementsByLocatorStrategy(driver, testObject, timeout, testObject.getLocatorStrategy());
    }

    /**
     * Searches with the object's locator for the strategy, retrying until something is found or
     * the timeout (seconds) has passed.
     */
    public static FindElementsResult findElementsByLocatorStrategy(AppiumDriver driver, MobileTestObject testObject,
            int timeout, LocatorStrategy strategy) throws Exception {
        By by = toBy(strategy, testObject.getLocatorValue(strategy));
        long deadline = System.currentTimeMillis() + timeout * 1000L;
        List<WebElement> elements = driver.findElements(by);
        while (elements.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
            elements = driver.findElements(by);
        }
        return new FindElementsResult(elements);
    }

    private static By toBy(LocatorStrategy strategy, String locator) {
        return switch (strategy) {
            case ATTRIBUTES, XPATH -> By.xpath(locator);
            case IMAGE -> AppiumBy.image(locator);
            case ACCESSIBILITY -> AppiumBy.accessibilityId(locator);
            case CLASS_NAME -> AppiumBy.className(locator);
            case ID -> AppiumBy.id(locator);
            case NAME -> AppiumBy.name(locator);
            case ANDROID_VIEWTAG -> AppiumBy.androidViewTag(locator);
            case ANDROID_UI_AUTOMATOR -> AppiumBy.androidUIAutomator(locator);
            case IOS_PREDICATE_STRING -> AppiumBy.iOSNsPredicateString(locator);
            case IOS_CLASS_CHAIN -> AppiumBy.iOSClassChain(locator);
            case CUSTOM -> AppiumBy.custom(locator);
        };
    }
}
