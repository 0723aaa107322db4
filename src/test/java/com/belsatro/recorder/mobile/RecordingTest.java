/*
 * Starts recordings through each provider the manager offers (local, remote, custom profile and
 * test cloud) and checks start responses, device reads and shutdown. Each test gets its own
 * project, broker, context and manager from instance field initializers, because JUnit creates a
 * new instance per test. tearDown cleans up the manager, stops any server a test started and
 * clears the system property that install() sets. Settings are written with write() as files under
 * the project before the start that reads them. Expected failures are compared by the cause class
 * of the failed future through failure().
 */
package com.belsatro.recorder.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belsatro.mobile.core.enums.MobileApplicationMode;
import com.belsatro.mobile.core.enums.MobileDevicePlatform;
import com.belsatro.recorder.core.domain.model.IStep;
import com.belsatro.recorder.mobile.application.MobileRecorderSessionContext;
import com.belsatro.recorder.mobile.core.application.IMobileRecorderSessionContext;
import com.belsatro.recorder.mobile.core.domain.IMobileRecorderManager;
import com.belsatro.recorder.mobile.core.exceptions.DriverNotInitializedException;
import com.belsatro.recorder.mobile.core.exceptions.InvalidURLException;
import com.belsatro.recorder.mobile.core.exceptions.MissingAppConfigurationException;
import com.belsatro.recorder.mobile.core.exceptions.MissingRemoteWebDriverURLException;
import com.belsatro.recorder.mobile.core.interfaces.IMobileStartRecordingResponse;
import com.belsatro.recorder.mobile.core.models.MobileDeviceScreenInfo;
import com.belsatro.recorder.mobile.core.models.MobileRecordingConnection;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kms.katalon.core.appium.driver.AppiumServerStandIn;
import com.kms.katalon.execution.addon.EventBrokerStandIn;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Start, stop and read the device on each provider, against the Appium server stand-in. */
class RecordingTest {
    /**
     * The Android screen has a 1080 by 2400 frame and no scale, while the iOS one is 390 by 844 at
     * scale 2, values the screen-info asserts rely on.
     */
    private static final String ANDROID = "<hierarchy><android.widget.FrameLayout bounds=\"[0,0][1080,2400]\">"
            + "<android.widget.Button resource-id=\"ok\" text=\"OK\" bounds=\"[40,400][540,520]\"/>"
            + "</android.widget.FrameLayout></hierarchy>";
    private static final String IOS = "<XCUIElementTypeApplication name=\"Demo\" x=\"0\" y=\"0\" width=\"390\" "
            + "height=\"844\" scale=\"2\"><XCUIElementTypeButton name=\"OK\" visible=\"true\" x=\"20\" y=\"200\" "
            + "width=\"100\" height=\"44\"/></XCUIElementTypeApplication>";

    /**
     * Initializers run in declaration order for each test, so the project exists before
     * TestSupport.start builds the context from which the manager is read.
     */
    private final Path project = TestSupport.newProject();
    private final EventBrokerStandIn broker = new EventBrokerStandIn();
    private final IEclipseContext context = TestSupport.start(broker);
    private final IMobileRecorderManager manager = context.get(IMobileRecorderManager.class);
    /**
     * Null unless a test starts a server, which tearDown then stops.
     */
    private AppiumServerStandIn server;

    @AfterEach
    void tearDown() throws Exception {
        get(manager.cleanupAsync());
        if (server != null) {
            server.stop();
        }
        // Cleared so that a later test that never calls install() does not inherit this test's
        // apps folder.
        System.clearProperty("appium.standin.apps");
    }

    private static <T> T get(CompletableFuture<T> future) throws Exception {
        return future.get(60, TimeUnit.SECONDS);
    }

    /**
     * Fails the test if the future completes normally, and otherwise returns the class of the
     * cause that get() wrapped.
     */
    private static Class<?> failure(CompletableFuture<?> future) {
        return assertThrows(ExecutionException.class, () -> get(future)).getCause().getClass();
    }

    private static String keyword(IStep step) {
        return step.getKeywordDefinition().getKeywordRef().getName();
    }

    /**
     * Creates the parent folders. A String is written as text, and any other value is written as
     * JSON by Jackson.
     */
    private Path write(String relativePath, Object content) throws Exception {
        Path file = project.resolve(relativePath);
        Files.createDirectories(file.getParent());
        if (content instanceof String text) {
            Files.writeString(file, text);
        } else {
            new ObjectMapper().writeValue(file.toFile(), content);
        }
        return file;
    }

    /**
     * Builds the remote settings map: the server URL, ANDROID_DRIVER and the capabilities that a
     * start with no app argument falls back to.
     */
    private Object remote(String url, Map<String, Object> capabilities) {
        return Map.of("remoteWebDriverUrl", url, "remoteMobileDriver", "ANDROID_DRIVER", "desiredCapabilities", capabilities);
    }

    /**
     * Points the apps system property at the project's apps folder and writes the screen as
     * "<id>.xml", which pairs an app id with the screen that starting it by id shows.
     */
    private void install(String id, String screen) throws Exception {
        System.setProperty("appium.standin.apps", project.resolve("apps").toString());
        write("apps/" + id + ".xml", screen);
    }

    /**
     * Finds heartbeat threads by name across the whole JVM, so callers subtract an earlier
     * snapshot to ignore threads not started by this test.
     */
    private static List<Thread> heartbeats() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Driver-Heartbeat-Thread"))
                .toList();
    }

    @Test
    void localAndroidRecordingIsReadAndStopped() throws Exception {
        List<Object> appiumLog = new ArrayList<>();
        broker.subscribe("appium/update/log", event -> appiumLog.add(event.getProperty(IEventBroker.DATA)));
        Path app = write("app.apk", ANDROID);
        List<Thread> before = heartbeats();

        // Starting by file path gives PATH mode, the device udid in the capabilities, a
        // startApplication step and the same session id as the session context.
        IMobileStartRecordingResponse response = TestSupport.recordLocal(context, MobileDevicePlatform.ANDROID, app);
        assertEquals(MobileApplicationMode.PATH, response.getApplicationMode());
        assertEquals("emulator-5554", response.getCapabilities().get("appium:udid"));
        assertEquals("startApplication", keyword(response.getStep()));
        IMobileRecorderSessionContext session = context.get(IMobileRecorderSessionContext.class);
        assertEquals(response.getSessionId(), session.getSession().getId());
        // The start must produce exactly one device log line naming the app path.
        assertEquals(List.of("start " + app), appiumLog);

        assertTrue(get(manager.captureDevicePageSourceAsync()).contains("resource-id=\"ok\""));
        MobileDeviceScreenInfo info = get(manager.captureDeviceScreenInfoAsync());
        // Width and height come from the root frame's bounds, and the scale defaults to 1 since
        // the Android screen has none.
        assertEquals(List.of(1080, 2400, 1f), List.of(info.getWidth(), info.getHeight(), info.getScale()));
        byte[] png = Base64.getDecoder().decode(get(manager.captureDeviceScreenshotAsync()));
        // The screenshot is a Base64 PNG as tall as the 2400-pixel screen.
        assertEquals(2400, ImageIO.read(new ByteArrayInputStream(png)).getHeight());
        // Waits up to 5 seconds for each "pool-" thread and asserts that none outlives the three
        // captures.
        for (Thread pool : Thread.getAllStackTraces().keySet()) {
            if (pool.getName().startsWith("pool-")) { // each capture's own executor ends with its task
                pool.join(5000);
                assertFalse(pool.isAlive(), pool.getName());
            }
        }
        // Must not throw while a driver is live.
        manager.heartbeat();

        List<Thread> heartbeat = new ArrayList<>(heartbeats());
        heartbeat.removeAll(before); // the one onRecordingStarted began
        // Exactly one new heartbeat thread runs during the recording.
        assertEquals(1, heartbeat.size());
        // Stopping returns a closeApplication step, and onRecordingStopped must end the heartbeat
        // thread within 5 seconds.
        assertEquals("closeApplication", keyword(get(manager.stopRecordingAsync())));
        session.onRecordingStopped();
        heartbeat.get(0).join(5000);
        assertFalse(heartbeat.get(0).isAlive());
        // The first log line was the start, so the close follows it.
        assertEquals("close " + app, appiumLog.get(1));

        // no live driver: the stop still completes
        assertEquals("closeApplication", keyword(get(manager.stopRecordingAsync())));
        // With no driver, a capture fails through its future, while heartbeat() throws directly.
        assertEquals(DriverNotInitializedException.class, failure(manager.captureDevicePageSourceAsync()));
        assertThrows(DriverNotInitializedException.class, manager::heartbeat);
        // Starting the session again with no driver still starts a heartbeat thread. The 300 ms
        // sleep gives it time to reach its timed wait before the state is checked.
        session.onRecordingStarted("s2", MobileDevicePlatform.ANDROID, new MobileRecordingConnection("c"));
        heartbeat = new ArrayList<>(heartbeats());
        heartbeat.removeAll(before);
        Thread.sleep(300);
        assertEquals(Thread.State.TIMED_WAITING, heartbeat.get(0).getState()); // a failed heartbeat waits too
        session.onRecordingStopped();
    }

    @Test
    void localIosAppByIdShowsTheTreeOptionAndScale() throws Exception {
        install("com.example.demo", IOS);
        // A null path with an app id gives ID mode and a startExistingApplication step.
        IMobileStartRecordingResponse response = get(
                manager.startLocalRecordingAsync(MobileDevicePlatform.IOS, "emulator-5554", null, "com.example.demo"));
        assertEquals(MobileApplicationMode.ID, response.getApplicationMode());
        assertEquals("startExistingApplication", keyword(response.getStep()));

        // The default page source leaves out the visible attribute. Writing "Full" to mobile.json
        // between the two reads changes the next capture without restarting the recording.
        String compact = get(manager.captureDevicePageSourceAsync());
        assertTrue(compact.startsWith("<XCUIElementTypeApplication") && !compact.contains("visible"), compact);
        write("settings/internal/mobile.json", Map.of("displayObjectTreeOption", "Full"));
        String full = get(manager.captureDevicePageSourceAsync());
        assertTrue(full.startsWith("<XCUIElementTypeApplication") && full.contains("visible=\"true\""), full);
        MobileDeviceScreenInfo info = get(manager.captureDeviceScreenInfoAsync());
        // Width and height come from the application element, and the scale of 2 comes from its
        // scale attribute.
        assertEquals(List.of(390, 844, 2f), List.of(info.getWidth(), info.getHeight(), info.getScale()));

        get(manager.cleanupAsync());
        // After cleanup, a screenshot fails with DriverNotInitializedException through its future.
        assertEquals(DriverNotInitializedException.class, failure(manager.captureDeviceScreenshotAsync()));
    }

    @Test
    void remoteFallsBackToTheDesiredCapabilities() throws Exception {
        server = AppiumServerStandIn.start();
        Path app = write("app.apk", ANDROID);
        write("settings/internal/remote_capability.json", remote(server.getUrl(), Map.of("app", app.toString())));
        // With both arguments null, the start uses the settings' desired capabilities, and an
        // "app" path gives PATH mode.
        IMobileStartRecordingResponse byPath = get(manager.startRemoteRecordingAsync(null, null));
        assertEquals(MobileApplicationMode.PATH, byPath.getApplicationMode());
        assertEquals(server.getUrl(), byPath.getRemoteServerUrl());

        install("com.example.app", ANDROID);
        // The URL is wrapped in spaces and quotes, yet the response must return it bare. An
        // appPackage gives ID mode, and empty-string arguments fall back like nulls.
        write("settings/internal/remote_capability.json",
                remote(" \"" + server.getUrl() + "\" ", Map.of("appPackage", "com.example.app")));
        IMobileStartRecordingResponse byId = get(manager.startRemoteRecordingAsync("", ""));
        assertEquals(MobileApplicationMode.ID, byId.getApplicationMode());
        assertEquals(server.getUrl(), byId.getRemoteServerUrl());
        // The server must see both starts, in order.
        assertEquals(List.of("start " + app, "start com.example.app"), server.getLog());
    }

    @Test
    void customProfileStartsByPathAndById() throws Exception {
        server = AppiumServerStandIn.start();
        Path app = write("app.apk", ANDROID);
        install("com.example.app", ANDROID);
        // The profile is stored as pixel.json under the custom configuration folder and started by
        // the name "pixel". A path argument gives PATH mode, and an app id gives ID mode.
        write(MobileRecorderSessionContext.CUSTOM_EXECUTION_CONFIG_ROOT_FOLDER_RELATIVE_PATH + "/pixel.json", remote(server.getUrl(), Map.of()));
        assertEquals(MobileApplicationMode.PATH,
                get(manager.startCustomRecordingAsync("pixel", app.toString(), null)).getApplicationMode());
        assertEquals(MobileApplicationMode.ID,
                get(manager.startCustomRecordingAsync("pixel", null, "com.example.app")).getApplicationMode());
        assertEquals(List.of("start " + app, "start com.example.app"), server.getLog());
    }

    @Test
    void testCloudStartsTheUploadedApplicationOnTheDevice() throws Exception {
        server = AppiumServerStandIn.start();
        install("com.example.app", ANDROID);
        write("settings/internal/testcloud.json", Map.of("remoteWebDriverUrl", server.getUrl(), "devices",
                List.of(Map.of("id", "pixel-7", "name", "Pixel 7", "platform", "ANDROID"))));
        IMobileStartRecordingResponse response = get(
                manager.startTestCloudRecordingAsync(MobileDevicePlatform.ANDROID, "pixel-7", "com.example.app"));
        assertEquals(MobileApplicationMode.ID, response.getApplicationMode());
        assertEquals("pixel-7", response.getCapabilities().get("appium:udid"));
        assertEquals(List.of("start com.example.app"), server.getLog());
    }

    @Test
    void remoteStartNeedsAnAppAndAUrl() throws Exception {
        String settings = "settings/internal/remote_capability.json";
        // Capabilities with no app or package fail with MissingAppConfigurationException, not a
        // connection error, even though the URL points at port 1.
        write(settings, remote("http://127.0.0.1:1", Map.of("platformName", "Android")));
        assertEquals(MissingAppConfigurationException.class, failure(manager.startRemoteRecordingAsync(null, null)));
        // A blank URL gives MissingRemoteWebDriverURLException, and a URL with no scheme gives
        // InvalidURLException.
        write(settings, remote(" ", Map.of()));
        assertEquals(MissingRemoteWebDriverURLException.class, failure(manager.startRemoteRecordingAsync("a.apk", null)));
        write(settings, remote("localhost:4723", Map.of()));
        assertEquals(InvalidURLException.class, failure(manager.startRemoteRecordingAsync("a.apk", null)));
    }
}
