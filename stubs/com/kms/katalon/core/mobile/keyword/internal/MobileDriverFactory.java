// Stand-in for the host IDE's mobile driver holder: the one live Appium driver of the run.
package com.kms.katalon.core.mobile.keyword.internal;

import com.kms.katalon.core.configuration.RunConfiguration;
import com.kms.katalon.core.exception.StepFailedException;

import io.appium.java_client.AppiumDriver;

public class MobileDriverFactory {
    private static volatile AppiumDriver driver;

    public static AppiumDriver getDriver() throws StepFailedException {
        AppiumDriver current = driver;
        if (current == null) {
            throw new StepFailedException("No mobile driver is running");
        }
        return current;
    }

    public static void setDriver(AppiumDriver newDriver) {
        driver = newDriver;
    }

    public static String getRemoteWebDriverServerUrl() {
        return (String) RunConfiguration.getDriverSystemProperties("Remote").get("remoteWebDriverUrl");
    }
}
