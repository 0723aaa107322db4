// Stand-in for the host IDE's Appium server and driver manager.
package com.kms.katalon.core.appium.driver;

import com.kms.katalon.core.configuration.RunConfiguration;
import com.kms.katalon.core.exception.StepFailedException;
import com.kms.katalon.core.mobile.keyword.internal.MobileDriverFactory;

import io.appium.java_client.AppiumDriver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.function.Consumer;

public class AppiumDriverManager {
    private static AppiumServerStandIn server;

    private static volatile Consumer<String> logListener;

    /**
     * Starts the local Appium server unless it runs; its log goes to the run's Appium log file
     * (emptied on each start) and to the listener.
     */
    public static synchronized void startAppiumServerJS(int timeout, Consumer<String> listener) throws IOException {
        Path logFile = Path.of(RunConfiguration.getAppiumLogFilePath());
        Files.writeString(logFile, "");
        logListener = line -> {
            try {
                Files.writeString(logFile, line + System.lineSeparator(), StandardOpenOption.APPEND);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            listener.accept(line);
        };
        if (server == null) {
            server = AppiumServerStandIn.start(line -> logListener.accept(line));
        }
    }

    public static synchronized String getAppiumServerUrl() {
        return server == null ? null : server.getUrl();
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
