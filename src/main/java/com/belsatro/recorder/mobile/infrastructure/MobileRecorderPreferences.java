/*
 * Jackson reads and writes one file resolved against the current project by CapabilitySettings.
 * Nothing is cached, so every load and save goes to disk. The type names declared on
 * MobileProviderConfiguration let each provider entry come back as its own subclass.
 */
package com.belsatro.recorder.mobile.infrastructure;

import com.belsatro.mobile.core.enums.MobileProvider;
import com.belsatro.mobile.models.CapabilitySettings;
import com.belsatro.recorder.core.domain.exception.RecorderPreferencesException;
import com.belsatro.recorder.mobile.core.infrastructure.IMobileRecorderPreferences;
import com.belsatro.recorder.mobile.core.models.CustomProviderConfiguration;
import com.belsatro.recorder.mobile.core.models.MobileProviderConfiguration;
import com.belsatro.recorder.mobile.core.models.MobileRecorderConfiguration;
import com.belsatro.recorder.mobile.core.models.RemoteProviderConfiguration;
import com.belsatro.recorder.mobile.core.models.TestCloudProviderConfiguration;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The configuration as JSON in the current project's settings folder; a project without one gets
 * LOCAL active and an entry of its own class for each provider.
 */
public class MobileRecorderPreferences implements IMobileRecorderPreferences {

    /**
     * A relative path passed to CapabilitySettings.projectFile, which resolves it again on every
     * call, so a change of current project is picked up.
     */
    private static final String FILE = "settings/internal/com.belsatro.recorder.mobile.json";

    /**
     * INDENT_OUTPUT affects only writing, which gives a pretty-printed file; reading accepts any
     * layout.
     */
    private final ObjectMapper mapper = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);

    @Override
    public MobileRecorderConfiguration loadConfiguration() throws RecorderPreferencesException {
        File file = CapabilitySettings.projectFile(FILE);
        // isFile is false both for a missing path and for a directory at that path, so either case
        // yields the defaults instead of an error.
        if (!file.isFile()) {
            MobileRecorderConfiguration configuration = new MobileRecorderConfiguration();
            configuration.setActiveProvider(MobileProvider.LOCAL);
            // Each provider gets an instance of its matching subclass, so the defaults cast the
            // same way as a saved file would.
            configuration.setProviderConfiguration(MobileProvider.LOCAL, new MobileProviderConfiguration());
            configuration.setProviderConfiguration(MobileProvider.REMOTE, new RemoteProviderConfiguration());
            configuration.setProviderConfiguration(MobileProvider.CUSTOM, new CustomProviderConfiguration());
            configuration.setProviderConfiguration(MobileProvider.TESTCLOUD, new TestCloudProviderConfiguration());
            return configuration;
        }
        try {
            // Malformed JSON or an unknown property surfaces from Jackson as an IOException and is
            // rethrown with the file path.
            return mapper.readValue(file, MobileRecorderConfiguration.class);
        } catch (IOException e) {
            throw new RecorderPreferencesException("Cannot read the mobile recorder configuration " + file, e);
        }
    }

    @Override
    public void saveConfiguration(MobileRecorderConfiguration configuration) throws RecorderPreferencesException {
        File file = CapabilitySettings.projectFile(FILE);
        try {
            // Creates the settings folders on the first save; folders that already exist are not
            // an error.
            Files.createDirectories(file.getParentFile().toPath());
            mapper.writeValue(file, configuration);
        } catch (IOException e) {
            throw new RecorderPreferencesException("Cannot write the mobile recorder configuration " + file, e);
        }
    }
}
