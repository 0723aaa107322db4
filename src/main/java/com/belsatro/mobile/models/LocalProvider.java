/*
 * Lists locally attached devices by running a platform command and parsing each line of its
 * output, and builds execution settings that tie a session to one device id. runCommand is the
 * only process runner: it collects stdout, discards stderr, and turns a non-zero exit, an I/O
 * error or an interrupt into an empty list, so getDevices returns an empty list instead of
 * throwing. Application listing is not supported here and is always empty.
 */
package com.belsatro.mobile.models;

import com.belsatro.mobile.core.enums.MobileDevicePlatform;
import com.belsatro.mobile.core.interfaces.IMobileApplication;
import com.belsatro.mobile.core.interfaces.IMobileDevice;
import com.belsatro.mobile.core.interfaces.IMobileProvider;
import com.belsatro.mobile.core.interfaces.IMobileProviderConfiguration;
import com.belsatro.recorder.mobile.core.models.MobileProviderConfiguration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Devices attached to this machine: Android ones from "adb devices -l", iOS ones from
 * "idevice_id -l". A command that is missing or fails gives no devices.
 */
public class LocalProvider implements IMobileProvider {

    private Logger logger = LoggerFactory.getLogger(LocalProvider.class);

    /**
     * The same instance is returned on every call, so changes a caller makes to it persist for
     * this provider.
     */
    private final IMobileProviderConfiguration configuration = new MobileProviderConfiguration();

    @Override
    public List<IMobileDevice> getDevices(MobileDevicePlatform platform) {
        List<IMobileDevice> devices = new ArrayList<>();
        // A platform other than the two handled here, or null, gives an empty list.
        if (platform == MobileDevicePlatform.ANDROID) {
            // Lines look like "emulator-5554  device product:sdk model:Pixel_7 device:emu64"; the
            // header and devices in another state (offline, unauthorized) are skipped.
            for (String line : runCommand("adb", "devices", "-l")) {
                // Trimming and splitting on runs of whitespace keeps leading spaces and wide
                // column gaps from producing empty columns.
                String[] parts = line.trim().split("\\s+");
                // The header "List of devices attached" has "of" as its second part and is
                // skipped; a blank line splits into one empty part and is skipped as well.
                if (parts.length >= 2 && "device".equals(parts[1])) {
                    String name = parts[0];
                    // The model part, if there is one, names the device with underscores shown as
                    // spaces, so model:Pixel_7 gives "Pixel 7"; if several parts start with
                    // model:, the last one wins, and with none the serial is the name.
                    for (String part : parts) {
                        if (part.startsWith("model:")) {
                            name = part.substring("model:".length()).replace('_', ' ');
                        }
                    }
                    // The serial stays the id even when a model name was found, and
                    // buildExecutionSettings uses it as appium:udid.
                    devices.add(new LocalDevice(parts[0], name, platform));
                }
            }
        } else if (platform == MobileDevicePlatform.IOS) {
            // One device id per line, possibly followed by the connection type.
            for (String line : runCommand("idevice_id", "-l")) {
                String[] parts = line.trim().split("\\s+");
                // A blank line splits into one empty part and is skipped; iOS devices get their id
                // as their name too.
                if (!parts[0].isEmpty()) {
                    devices.add(new LocalDevice(parts[0], parts[0], platform));
                }
            }
        }
        return devices;
    }

    @Override
    public List<IMobileApplication> getApplications(MobileDevicePlatform platform) {
        return new ArrayList<>();
    }

    @Override
    public IMobileProviderConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Settings for a local session: execution.drivers.system.Mobile = {deviceId, devicePlatform},
     * execution.drivers.preferences.Mobile = {platformName, appium:udid}.
     */
    public Map<String, Object> buildExecutionSettings(MobileDevicePlatform platform, String deviceId) {
        Map<String, Object> system = new HashMap<>();
        system.put("deviceId", deviceId);
        system.put("devicePlatform", platform.name());
        Map<String, Object> preferences = new HashMap<>();
        // Any platform other than IOS is written as Android.
        preferences.put("platformName", platform == MobileDevicePlatform.IOS ? "iOS" : "Android");
        preferences.put("appium:udid", deviceId);
        // Example: ANDROID with emulator-5554 gives system.Mobile = {deviceId: emulator-5554,
        // devicePlatform: ANDROID} and preferences.Mobile = {platformName: Android, appium:udid:
        // emulator-5554}.
        return CapabilitySettings.executionSettings("Mobile", system, preferences);
    }

    private List<String> runCommand(String... command) {
        List<String> lines = new ArrayList<>();
        try {
            // Discarding stderr stops a full error pipe from blocking the process while stdout is
            // being read.
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                // All output is read before waitFor, because waiting first could hang if the
                // process fills its stdout pipe.
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }
            int exitCode = process.waitFor();
            // On a non-zero exit, the lines already read are dropped, so partial output is not
            // parsed.
            if (exitCode != 0) {
                logger.error("{} exited with code {}", command[0], exitCode);
                return new ArrayList<>();
            }
        } catch (IOException e) {
            // start throws this when the command cannot be found, and reading the output can throw
            // it too.
            logger.error("Cannot run " + command[0] + ": " + e.getMessage());
            return new ArrayList<>();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller's thread can still see it was interrupted.
            Thread.currentThread().interrupt();
            return new ArrayList<>();
        }
        return lines;
    }

    /**
     * Lombok supplies the getters IMobileDevice requires; the values are fixed when the device is
     * created.
     */
    @Getter
    @AllArgsConstructor
    private static class LocalDevice implements IMobileDevice {
        private final String id;
        private final String name;
        private final MobileDevicePlatform platform;
    }
}
