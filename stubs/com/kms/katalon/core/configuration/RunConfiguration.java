// Stand-in for the host IDE's run configuration: the execution-settings map of the current run.
package com.kms.katalon.core.configuration;

import java.util.HashMap;
import java.util.Map;

public class RunConfiguration {
    private static volatile Map<String, Object> executionSetting = new HashMap<>();

    private static volatile String appiumLogFilePath;

    public static void setExecutionSetting(Map<String, Object> settings) {
        executionSetting = settings;
    }

    public static void setAppiumLogFilePath(String path) {
        appiumLogFilePath = path;
    }

    public static String getAppiumLogFilePath() {
        return appiumLogFilePath;
    }

    public static Map<String, Object> getDriverSystemProperties(String driverName) {
        return getDriverProperties("system", driverName);
    }

    public static Map<String, Object> getDriverPreferencesProperties(String driverName) {
        return getDriverProperties("preferences", driverName);
    }

    /**
     * Reads execution.drivers.&lt;kind&gt;.&lt;driverName&gt;; an empty map when any level is absent.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> getDriverProperties(String kind, String driverName) {
        Object node = executionSetting;
        for (String key : new String[] { "execution", "drivers", kind, driverName }) {
            if (!(node instanceof Map)) {
                return new HashMap<>();
            }
            node = ((Map<String, Object>) node).get(key);
        }
        return node instanceof Map ? (Map<String, Object>) node : new HashMap<>();
    }
}
