package com.belsatro.mobile.models;

import com.belsatro.capability.constant.DriverType;
import com.belsatro.recorder.core.domain.exception.RecordingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kms.katalon.controller.ProjectController;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A capability settings file of the project (the REMOTE settings, a CUSTOM profile): the reader
 * REMOTE and CUSTOM share, and the Remote execution settings built from it.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class CapabilitySettings {

    /**
     * One mapper is shared by all reads and is never reconfigured after creation.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private String remoteWebDriverUrl;

    private DriverType remoteMobileDriver;

    /**
     * Stays empty, not null, when the file has no desiredCapabilities key, so the copy in
     * toExecutionSettings works.
     */
    private Map<String, Object> desiredCapabilities = new HashMap<>();

    /**
     * The path is relative to the current project's folder, so a project must be open.
     */
    public static File projectFile(String relativePath) {
        return new File(ProjectController.getInstance().getCurrentProject().getFolderLocation(), relativePath);
    }

    /**
     * Reads a JSON file of the current project; a missing file gives orElse, or a RecordingException
     * naming it when orElse is null.
     */
    public static <T> T read(String relativePath, Class<T> type, String what, T orElse) {
        File file = projectFile(relativePath);
        // Anything but a regular file, a directory included, counts as missing.
        if (!file.isFile()) {
            // A null orElse means the file is required.
            if (orElse != null) {
                return orElse;
            }
            throw new RecordingException(what + " not found: " + file);
        }
        try {
            return MAPPER.readValue(file, type);
        } catch (IOException e) {
            // Both an unreadable file and malformed JSON end here, with the cause kept.
            throw new RecordingException(what + " cannot be read: " + file, e);
        }
    }

    /** execution.drivers.system.Remote = {remoteWebDriverUrl, remoteMobileDriver}, preferences.Remote = capabilities. */
    public Map<String, Object> toExecutionSettings() {
        Map<String, Object> system = new HashMap<>();
        system.put("remoteWebDriverUrl", remoteWebDriverUrl);
        // A null driver type leaves the key out. The URL is always put, even when null.
        if (remoteMobileDriver != null) {
            system.put("remoteMobileDriver", remoteMobileDriver.name());
        }
        // The capabilities are copied, so later changes to the result do not touch this object.
        return executionSettings("Remote", system, new HashMap<>(desiredCapabilities));
    }

    /**
     * For example, ("Mobile", s, p) gives {execution: {drivers: {system: {Mobile: s}, preferences:
     * {Mobile: p}}}}. Every level is a mutable HashMap. Map.of rejects nulls, so none of the three
     * arguments may be null.
     */
    static Map<String, Object> executionSettings(String driverName, Map<String, Object> system,
            Map<String, Object> preferences) {
        Map<String, Object> drivers = new HashMap<>();
        drivers.put("system", new HashMap<>(Map.of(driverName, system)));
        drivers.put("preferences", new HashMap<>(Map.of(driverName, preferences)));
        return new HashMap<>(Map.of("execution", new HashMap<>(Map.of("drivers", drivers))));
    }
}
