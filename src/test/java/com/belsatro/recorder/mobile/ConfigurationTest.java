/*
 * Integration tests of the mobile recorder configuration and providers, run through the session
 * context and the manager taken from a freshly started context before each test. They check that
 * provider entries round-trip through the saved file with their subclasses, and that incomplete
 * configurations are refused without writing anything. They also check that remote and test-cloud
 * settings files in the project feed the provider configurations, how devices and applications are
 * listed, and which setting pages open. Each test writes its input files under the project path
 * obtained in setup.
 */
package com.belsatro.recorder.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belsatro.capability.constant.DriverType;
import com.belsatro.mobile.core.enums.MobileApplicationMode;
import com.belsatro.mobile.core.enums.MobileDevicePlatform;
import com.belsatro.mobile.core.enums.MobileProvider;
import com.belsatro.mobile.core.interfaces.IMobileDevice;
import com.belsatro.recorder.core.domain.exception.RecordingException;
import com.belsatro.recorder.mobile.core.application.IMobileRecorderSessionContext;
import com.belsatro.recorder.mobile.core.domain.IMobileRecorderManager;
import com.belsatro.recorder.mobile.core.models.CustomProviderConfiguration;
import com.belsatro.recorder.mobile.core.models.MobileProviderConfiguration;
import com.belsatro.recorder.mobile.core.models.MobileRecorderConfiguration;
import com.belsatro.recorder.mobile.core.models.RemoteProviderConfiguration;
import com.belsatro.recorder.mobile.core.models.TestCloudProviderConfiguration;
import com.kms.katalon.composer.project.handlers.SettingHandler;
import com.kms.katalon.execution.addon.EventBrokerStandIn;
import com.kms.katalon.testcloud.core.model.exception.TestCloudException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigurationTest {
    /**
     * The same URL is used in SETTINGS and in the test-cloud file, and is compared against the
     * remote entry's server URL.
     */
    private static final String URL = "http://127.0.0.1:4723";
    /**
     * JSON in the remote capability settings format. The remote test expects remoteWebDriverUrl to
     * become remoteServerUrl, remoteMobileDriver to become driverType, and desiredCapabilities to
     * carry over unchanged.
     */
    private static final String SETTINGS = "{\"remoteWebDriverUrl\":\"" + URL + "\",\"remoteMobileDriver\":\"IOS_DRIVER\", "
            + "\"desiredCapabilities\":{\"bundleId\":\"com.app\"}}";

    private Path project;
    private IMobileRecorderSessionContext recorder;
    private IMobileRecorderManager manager;

    @BeforeEach
    void start() throws Exception {
        project = TestSupport.newProject();
        IEclipseContext context = TestSupport.start(new EventBrokerStandIn());
        recorder = context.get(IMobileRecorderSessionContext.class);
        manager = context.get(IMobileRecorderManager.class);
        // Every test assumes initialize has already run, and the second context in the first test
        // also calls it before reading its active provider.
        recorder.initialize();
    }

    /**
     * Creates the parent folders first, so a path under settings/internal works in a fresh
     * project.
     */
    private void write(String relativePath, String content) throws Exception {
        Files.createDirectories(project.resolve(relativePath).getParent());
        Files.writeString(project.resolve(relativePath), content);
    }

    /**
     * The ten-second bound turns a hung asynchronous call into a TimeoutException instead of a
     * stalled run; failures of the call arrive wrapped in ExecutionException.
     */
    private static <T> T get(CompletableFuture<T> future) throws Exception {
        return future.get(10, TimeUnit.SECONDS);
    }

    /**
     * Edits the test-cloud entry in memory and then only switches the active provider; the later
     * check for app-1 expects the switch to persist the edited entry as well.
     */
    @Test
    void defaultAndSwitchedProviderLoadBackWithEntryClasses() throws Exception {
        MobileRecorderConfiguration configuration = recorder.getConfiguration();
        assertEquals(MobileProvider.LOCAL, configuration.getActiveProvider());
        configuration.getProviderConfiguration(MobileProvider.TESTCLOUD).setApplicationId("app-1");
        recorder.updateActiveMobileDeviceProvider(MobileProvider.TESTCLOUD);

        MobileRecorderConfiguration loaded = TestSupport.start(new EventBrokerStandIn())
                .get(IMobileRecorderManager.class).loadConfiguration();
        List<Class<?>> classes = List.of(MobileProviderConfiguration.class, RemoteProviderConfiguration.class,
                CustomProviderConfiguration.class, TestCloudProviderConfiguration.class);
        for (MobileProvider provider : MobileProvider.values()) {
            // Indexes the class list by ordinal, so it relies on MobileProvider declaring its
            // constants in the same order as the list; assertSame demands the exact class, not a
            // subclass.
            assertSame(classes.get(provider.ordinal()), loaded.getProviderConfiguration(provider).getClass());
        }
        // A separate session context, initialized on its own, must see TESTCLOUD as active along
        // with the saved application id.
        IMobileRecorderSessionContext next = TestSupport.sessionContext();
        next.initialize();
        assertEquals("app-1", ((TestCloudProviderConfiguration) next.getActiveProviderConfiguration()).getApplicationId());
    }

    /**
     * Covers a null configuration, a missing active provider, a null provider map and an empty
     * map; each case must throw IllegalArgumentException.
     */
    @Test
    void updateRefusesIncompleteConfigurations() {
        MobileRecorderConfiguration noActive = new MobileRecorderConfiguration();
        MobileRecorderConfiguration noMap = new MobileRecorderConfiguration();
        noMap.setActiveProvider(MobileProvider.LOCAL);
        noMap.setProvidersConfiguration(null);
        MobileRecorderConfiguration emptyMap = new MobileRecorderConfiguration();
        emptyMap.setActiveProvider(MobileProvider.LOCAL);
        for (MobileRecorderConfiguration refused : new MobileRecorderConfiguration[] { null, noActive, noMap, emptyMap }) {
            assertThrows(IllegalArgumentException.class, () -> recorder.updateMobileRecorderConfiguration(refused));
        }
        // The settings folder must still not exist, which shows that no refused update reached
        // disk.
        assertTrue(Files.notExists(project.resolve("settings")));
    }

    /**
     * The stored REMOTE entry is a base-class instance holding only application fields. After the
     * update, the active entry must be a RemoteProviderConfiguration that merges those fields with
     * the remote capability file.
     */
    @Test
    void activeRemoteIsLiveObjectWithStoredAppFields() throws Exception {
        write("settings/internal/remote_capability.json", SETTINGS);
        MobileRecorderConfiguration configuration = recorder.getConfiguration();
        configuration.setActiveProvider(MobileProvider.REMOTE);
        MobileProviderConfiguration stored = new MobileProviderConfiguration();
        stored.setApplicationMode(MobileApplicationMode.ID);
        stored.setApplicationId("com.app");
        stored.setTimeout(30);
        configuration.setProviderConfiguration(MobileProvider.REMOTE, stored);
        recorder.updateMobileRecorderConfiguration(configuration);

        RemoteProviderConfiguration live = (RemoteProviderConfiguration) recorder.getActiveProviderConfiguration();
        // assertSame requires the session context to hand out the manager's own object, not a
        // copy.
        assertSame(manager.getProviderConfiguration(MobileProvider.REMOTE), live);
        // One list comparison checks all six fields at once, with the timeout 30 autoboxed to
        // Integer so that it equals the getter's value.
        assertEquals(List.of(MobileApplicationMode.ID, "com.app", 30, URL, DriverType.IOS_DRIVER, Map.of("bundleId", "com.app")),
                List.of(live.getApplicationMode(), live.getApplicationId(), live.getTimeout(), live.getRemoteServerUrl(),
                        live.getDriverType(), live.getDesiredCapabilities()));
    }

    @Test
    void supportedProvidersAreAllFour() throws Exception {
        // Order matters: the supported list must equal values() element by element.
        assertEquals(List.of(MobileProvider.values()), get(manager.getSupportedProvidersAsync()));
    }

    @Test
    void localListsTheDevicesAdbAndIdeviceIdReport() throws Exception {
        // Both paths come from environment variables. The test writes device listings there and
        // deletes the files in finally, so later tests do not inherit them.
        Path adb = Path.of(System.getenv("ADB_STANDIN_DEVICES"));
        Path idevice = Path.of(System.getenv("IDEVICE_STANDIN_DEVICES"));
        Files.writeString(adb, "emulator-5554 Pixel 7\nR58M Galaxy\n");
        Files.writeString(idevice, "00008030-001\n");
        try {
            // "emulator-5554 Pixel 7" must yield the id emulator-5554 and the name "Pixel 7", so
            // only the first space separates the id from the name.
            assertEquals(List.of("emulator-5554:Pixel 7", "R58M:Galaxy"), get(manager.getDevicesAsync(MobileProvider.LOCAL,
                    MobileDevicePlatform.ANDROID)).stream().map(d -> d.getId() + ":" + d.getName()).toList());
            // The iOS listing is compared by id only.
            assertEquals(List.of("00008030-001"), get(manager.getDevicesAsync(MobileProvider.LOCAL, MobileDevicePlatform.IOS))
                    .stream().map(IMobileDevice::getId).toList());
        } finally {
            Files.delete(adb);
            Files.delete(idevice);
        }
    }

    @Test
    void testCloudListsAndRefusesUnknownDevice() throws Exception {
        // Two devices of different platforms and one iOS application; listing must filter by
        // platform, so IOS yields only d2.
        write("settings/internal/testcloud.json", "{\"remoteWebDriverUrl\":\"" + URL + "\",\"uploadApplicationUrl\":\"http://up\", "
                + "\"devices\":[{\"id\":\"d1\",\"name\":\"Pixel\",\"platform\":\"ANDROID\"},"
                + "{\"id\":\"d2\",\"name\":\"iPhone\",\"platform\":\"IOS\"}], "
                + "\"applications\":[{\"id\":\"a1\",\"name\":\"App\",\"platform\":\"IOS\"}]}");
        assertEquals(List.of("d2"), get(manager.getDevicesAsync(MobileProvider.TESTCLOUD, MobileDevicePlatform.IOS))
                .stream().map(IMobileDevice::getId).toList());
        assertEquals("App", get(manager.getApplicationsAsync(MobileProvider.TESTCLOUD, MobileDevicePlatform.IOS)).get(0).getName());
        // The uploadApplicationUrl from the file must show up in the recorder's TESTCLOUD entry.
        assertEquals("http://up", ((TestCloudProviderConfiguration) recorder.getConfiguration()
                .getProviderConfiguration(MobileProvider.TESTCLOUD)).getUploadApplicationUrl());

        // d2 is listed as an iOS device, so starting it as ANDROID must fail, with a
        // TestCloudException as the cause.
        ExecutionException e = assertThrows(ExecutionException.class,
                () -> get(manager.startTestCloudRecordingAsync(MobileDevicePlatform.ANDROID, "d2", null)));
        assertInstanceOf(TestCloudException.class, e.getCause());
    }

    @Test
    void missingCustomProfileIsRefused() throws Exception {
        // The fresh project is expected to have no custom profile named Missing, so the future
        // fails with a RecordingException whose message quotes that name.
        ExecutionException e = assertThrows(ExecutionException.class, () -> get(manager.startCustomRecordingAsync("Missing", null, null)));
        assertInstanceOf(RecordingException.class, e.getCause());
        assertTrue(e.getCause().getMessage().contains("'Missing'"));
    }

    @Test
    void capabilitySettingPagesAreOpened() {
        // Each open call must record its own page id on the SettingHandler singleton: the remote
        // call ends in .4 and the custom call in .6.
        manager.openRemoteCapabilitySetting();
        assertEquals("com.belsatro.composer.capability.settings.default.4", SettingHandler.getInstance().getLastPageId());
        manager.openCustomCapabilitySetting();
        assertEquals("com.belsatro.composer.capability.settings.default.6", SettingHandler.getInstance().getLastPageId());
    }
}
