// Stand-in for the host IDE's Appium server and driver manager.
package com.kms.katalon.core.appium.driver;

import com.kms.katalon.core.exception.StepFailedException;
import com.kms.katalon.core.mobile.keyword.internal.MobileDriverFactory;

import io.appium.java_client.AppiumDriver;

import java.util.function.Consumer;

public class AppiumDriverManager {
    private static volatile String appiumServerUrl;

    public static void startAppiumServerJS(int timeout, Consumer<String> logListener) throws Exception {
        // The Appium server stand-in is not written yet.
        throw new UnsupportedOperationException("Starting an Appium server is not available yet");
    }

    public static String getAppiumServerUrl() {
        return appiumServerUrl;
    }

    public static void closeDriver() {
        AppiumDriver driver;
        try {
            driver = MobileDriverFactory.getDriver();
        } catch (StepFailedException e) {
            return;
        }
        try {
            driver.quit();
        } finally {
            MobileDriverFactory.setDriver(null);
        }
    }
}
