// Stand-in for the host IDE's built-in mobile keywords, run on the live Appium driver.
package com.kms.katalon.core.mobile.keyword;

import com.kms.katalon.core.appium.driver.AppiumDriverManager;
import com.kms.katalon.core.configuration.RunConfiguration;
import com.kms.katalon.core.exception.StepFailedException;
import com.kms.katalon.core.mobile.helper.MobileCommonHelper;
import com.kms.katalon.core.mobile.keyword.internal.MobileDriverFactory;
import com.kms.katalon.core.testobject.MobileTestObject;
import com.kms.katalon.core.testobject.TestObject;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;
import io.appium.java_client.remote.SupportsContextSwitching;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.MutableCapabilities;
import org.openqa.selenium.WebElement;

public class MobileBuiltInKeywords {

    /**
     * The uninstallAfterCloseApp flag is not used in this stub, whereas the public keyword
     * uninstalls the app after it is closed when the flag is true.
     */
    public static void startApplication(String appFile, boolean uninstallAfterCloseApp) {
        startDriver("appium:app", appFile);
    }

    public static void startExistingApplication(String appId) {
        startDriver(null, appId);
    }

    public static void closeApplication() {
        AppiumDriverManager.closeDriver();
    }

    public static List<String> getContexts() {
        return new ArrayList<>(((SupportsContextSwitching) MobileDriverFactory.getDriver()).getContextHandles());
    }

    public static void tap(TestObject to, int timeout) {
        findElement(to, timeout).click();
    }

    public static void setText(TestObject to, String text, int timeout) {
        findElement(to, timeout).sendKeys(text);
    }

    private static WebElement findElement(TestObject to, int timeout) {
        List<WebElement> elements;
        try {
            elements = MobileCommonHelper.findElementsByDefaultLocator(MobileDriverFactory.getDriver(), (MobileTestObject) to,
                    timeout).getElements();
        } catch (StepFailedException e) {
            throw e;
        } catch (Exception e) {
            throw new StepFailedException("Cannot find test object '" + to.getObjectId() + "': " + e.getMessage(), e);
        }
        if (elements.isEmpty()) {
            throw new StepFailedException("Test object '" + to.getObjectId() + "' not found");
        }
        return elements.get(0);
    }

    /**
     * Opens a session on the remote server when the run has one (REMOTE, CUSTOM, TESTCLOUD), else
     * on the local Appium server, with the driver's preferences as capabilities. A null capability
     * name means an installed app id, given as appPackage (Android) or bundleId (iOS).
     */
    private static void startDriver(String capabilityName, String value) {
        String remoteUrl = MobileDriverFactory.getRemoteWebDriverServerUrl();
        boolean remote = StringUtils.isNotEmpty(remoteUrl);
        String driverName = remote ? "Remote" : "Mobile";
        Map<String, Object> capabilities = new HashMap<>(RunConfiguration.getDriverPreferencesProperties(driverName));
        boolean ios = "IOS_DRIVER".equals(RunConfiguration.getDriverSystemProperties(driverName).get("remoteMobileDriver"))
                || "ios".equalsIgnoreCase(String.valueOf(capabilities.get("platformName")));
        String name = capabilityName != null ? capabilityName : ios ? "appium:bundleId" : "appium:appPackage";
        // The desired capabilities may name the app without the prefix; the started app replaces it.
        capabilities.remove(name.substring("appium:".length()));
        capabilities.put(name, value);
        try {
            var url = URI.create(remote ? remoteUrl : AppiumDriverManager.getAppiumServerUrl()).toURL();
            MutableCapabilities caps = new MutableCapabilities(capabilities);
            AppiumDriver driver = ios ? new IOSDriver(url, caps) : new AndroidDriver(url, caps);
            MobileDriverFactory.setDriver(driver);
        } catch (Exception e) {
            throw new StepFailedException("Cannot start application '" + value + "': " + e.getMessage(), e);
        }
    }
}
