/*
 * Plays recorded steps back through executeSteps on a local Android recording and checks what
 * reached the device and the console. Setup subscribes to two broker topics: console output is
 * stored as topic plus data, and device log output is stored with a "device " prefix. All of it
 * goes into one list that play() clears before each run and copies afterwards. Three objects are
 * registered with resource-id XPaths. btn and field exist on the screen and gone does not, so
 * steps can hit, miss or name no object at all. Every test replaces the session's steps, so the
 * order in which tests run doesn't matter.
 */
package com.belsatro.recorder.mobile;

import static com.belsatro.recorder.core.domain.model.PlaybackOption.*;
import static com.kms.katalon.core.logging.model.TestStatus.TestStatusValue.*;
import static org.junit.jupiter.api.Assertions.*;

import com.belsatro.mobile.core.enums.MobileDevicePlatform;
import com.belsatro.recorder.core.constant.KeywordPlatform;
import com.belsatro.recorder.core.constant.LocatorType;
import com.belsatro.recorder.core.constant.ParameterType;
import com.belsatro.recorder.core.domain.model.IParameter;
import com.belsatro.recorder.core.domain.model.IStep;
import com.belsatro.recorder.core.domain.model.KeywordDefinition;
import com.belsatro.recorder.core.domain.model.KeywordRef;
import com.belsatro.recorder.core.domain.model.KeywordStep;
import com.belsatro.recorder.core.domain.model.PlaybackOption;
import com.belsatro.recorder.core.domain.model.SingleParameter;
import com.belsatro.recorder.mobile.core.application.IMobileRecorderSessionContext;
import com.belsatro.recorder.mobile.core.domain.IMobileRecorderManager;
import com.belsatro.recorder.mobile.core.models.MobileCapturedObject;
import com.belsatro.recorder.mobile.core.models.MobileSaveTestCaseRequest;
import com.belsatro.recorder.mobile.utils.CapturedObjectConverter;
import com.kms.katalon.composer.mobile.objectspy.dialog.SaveTestCaseDialog.ExportTestCaseOption;
import com.kms.katalon.controller.FolderController;
import com.kms.katalon.controller.ProjectController;
import com.kms.katalon.core.logging.model.TestStatus.TestStatusValue;
import com.kms.katalon.execution.addon.EventBrokerStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Playing recorded steps back on a LOCAL Android recording. */
class PlaybackTest {
    /**
     * BUTTON is a whole device log line for tapping the button, while FIELD is only the path,
     * since the field is both tapped and given text.
     */
    private static final String BUTTON = "tap /hierarchy[1]/android.widget.Button[1]";
    private static final String FIELD = "/hierarchy[1]/android.widget.EditText[1]";

    /**
     * Broker callbacks add to this list during a run while the test reads it, as the polling loop
     * in stopEndsTheRun does. A copy-on-write list lets those reads iterate without a
     * ConcurrentModificationException.
     */
    private static final List<String> lines = new CopyOnWriteArrayList<>();
    private static IMobileRecorderManager manager;
    private static IMobileRecorderSessionContext session;
    private static Path project;

    @BeforeAll
    static void record() throws Exception {
        project = TestSupport.newProject();
        Path app = Files.writeString(project.resolve("app.xml"), "<hierarchy bounds=\"[0,0][1080,1920]\">"
                + "<android.widget.Button resource-id=\"btn\" bounds=\"[10,20][110,70]\"/>"
                + "<android.widget.EditText resource-id=\"field\" bounds=\"[10,100][510,150]\"/></hierarchy>");
        EventBrokerStandIn broker = new EventBrokerStandIn();
        // The trailing "*" matches both the out and err console subtopics seen in
        // objectNotOnScreenFailsAndConsoleLinesArriveOnBothTopics.
        broker.subscribe("recording/update/console/log/*", e -> lines.add(e.getTopic() + " " + e.getProperty(IEventBroker.DATA)));
        broker.subscribe("appium/update/log", e -> lines.add("device " + e.getProperty(IEventBroker.DATA)));
        var context = TestSupport.start(broker);
        manager = context.get(IMobileRecorderManager.class);
        session = context.get(IMobileRecorderSessionContext.class);
        TestSupport.recordLocal(context, MobileDevicePlatform.ANDROID, app);
        // Ids become "id-btn" and so on, while each name equals the resource id, and steps refer
        // to objects by that name, as findTestObject('btn') in the console shows.
        for (String id : List.of("btn", "field", "gone")) {
            MobileCapturedObject object = new MobileCapturedObject();
            object.setId("id-" + id);
            object.setName(id);
            object.setDevicePlatform(MobileDevicePlatform.ANDROID);
            object.setLocatorType(LocatorType.XPATH);
            object.addLocator(LocatorType.XPATH, "//*[@resource-id='" + id + "']");
            session.addObject(object);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        session.onRecordingStopped();
        manager.cleanupAsync().get(30, TimeUnit.SECONDS);
    }

    /** A step calling the keyword; each argument names its parameter type, TEST_OBJECT first. */
    private static IStep step(String keyword, boolean disabled, Object... arguments) {
        // The argument count chooses the signature. For example, tap("btn") passes ("btn", 1),
        // which is two arguments, so the definition gets [to, timeout]. Three arguments get [to,
        // text, timeout].
        List<IParameter> parameters = List.of(new SingleParameter("to", ParameterType.TEST_OBJECT),
                new SingleParameter("text", ParameterType.STRING), new SingleParameter("timeout", ParameterType.INT));
        KeywordStep step = new KeywordStep();
        step.setKeywordDefinition(new KeywordDefinition(new KeywordRef(keyword, KeywordPlatform.MOBILE),
                arguments.length == 2 ? List.of(parameters.get(0), parameters.get(2)) : parameters));
        step.setArguments(List.of(arguments));
        // A disabled step stays in the list but is skipped by RUN_ALL_STEPS.
        step.setDisabled(disabled);
        return step;
    }

    private static IStep tap(String object) {
        return step("tap", false, object, 1);
    }

    /** Plays the steps with the option; returns the status and the lines seen during the run. */
    private static List<Object> play(List<IStep> steps, PlaybackOption option, Integer... indices) throws Exception {
        // Replaces the session's steps, then clears the lines, so the copy returned holds only
        // this run's output, taken after the status arrives within 60 seconds.
        session.setSteps(steps.toArray(IStep[]::new));
        lines.clear();
        TestStatusValue status = session.executeSteps(option, List.of(indices)).get(60, TimeUnit.SECONDS);
        return List.of(status, List.copyOf(lines));
    }

    /**
     * Keeps only the device lines and drops the 7-character "device " prefix.
     */
    private static List<String> device(List<Object> played) {
        return ((List<?>) played.get(1)).stream().map(String::valueOf).filter(l -> l.startsWith("device "))
                .map(l -> l.substring(7)).toList();
    }

    @Test
    void runAllStepsSkipsDisabledOnes() throws Exception {
        // The third step is disabled, so only two device lines appear, and setText passes its
        // quotes and apostrophe through to the device unchanged.
        List<Object> played = play(List.of(tap("btn"), step("setText", false, "field", "it's \"ok\"", 1),
                step("tap", true, "btn", 1)), RUN_ALL_STEPS);
        assertEquals(PASSED, played.get(0));
        assertEquals(List.of(BUTTON, "setText " + FIELD + " it's \"ok\""), device(played));
    }

    @Test
    void runFromStep() throws Exception {
        // Starting at index 1 plays steps 1 and 2, which tap the field and then the button.
        List<Object> played = play(List.of(tap("btn"), tap("field"), tap("btn")), RUN_FROM_STEP, 1);
        assertEquals(List.of("tap " + FIELD, BUTTON), device(played));
    }

    @Test
    void runSelectedSteps() throws Exception {
        // The selected indices 1, 1 play step 1 twice, so repeated indices are not collapsed.
        List<Object> played = play(List.of(tap("btn"), tap("field"), tap("btn")), RUN_SELECTED_STEPS, 1, 1);
        assertEquals(List.of("tap " + FIELD, "tap " + FIELD), device(played));
    }

    @Test
    void badStepIndicesAreRefused() {
        session.setSteps(new IStep[] { tap("btn") });
        // These are thrown by executeSteps itself, not through the future. An empty list for
        // RUN_FROM_STEP and a negative selected index give IllegalArgumentException, while -1 as
        // the start gives IndexOutOfBoundsException.
        assertThrows(IllegalArgumentException.class, () -> session.executeSteps(RUN_FROM_STEP, List.of()));
        assertThrows(IndexOutOfBoundsException.class, () -> session.executeSteps(RUN_FROM_STEP, List.of(-1)));
        assertThrows(IllegalArgumentException.class, () -> session.executeSteps(RUN_SELECTED_STEPS, List.of(0, -1)));
    }

    @Test
    void objectNotOnScreenFailsAndConsoleLinesArriveOnBothTopics() throws Exception {
        // The missing object fails the run at step 1, so field is never tapped, and the device log
        // holds only the first tap.
        List<Object> played = play(List.of(tap("btn"), tap("gone"), tap("field")), RUN_ALL_STEPS);
        assertEquals(FAILED, played.get(0));
        assertEquals(List.of(BUTTON), device(played));
        List<?> console = ((List<?>) played.get(1)).stream().filter(l -> !String.valueOf(l).startsWith("device ")).toList();
        // Each step logs its start as a Mobile.tap script call on the out topic. The failure is
        // logged on the err topic with the object's name.
        assertEquals(List.of("recording/update/console/log/out Start step: Mobile.tap(findTestObject('btn'), 1)",
                "recording/update/console/log/out Step passed",
                "recording/update/console/log/out Start step: Mobile.tap(findTestObject('gone'), 1)",
                "recording/update/console/log/err Step failed: Test object 'gone' not found"), console);
        // A step naming no registered object ends as ERROR, distinct from FAILED for a registered
        // object that is absent from the screen.
        assertEquals(ERROR, play(List.of(tap("unknown")), RUN_ALL_STEPS).get(0));
    }

    @Test
    void stepsPlayAgainAfterTheirObjectIsSaved() throws Exception {
        session.setSteps(new IStep[] { tap("btn") });
        MobileSaveTestCaseRequest request = new MobileSaveTestCaseRequest();
        // The first session object is btn, added first in record(). Saving it rewrites the step's
        // argument to its repository path, and the next play still has to find the Button through
        // that path.
        request.setCapturedElements(List.of(CapturedObjectConverter.toCapturedMobileElement(session.getObjects().get(0))));
        var current = ProjectController.getInstance().getCurrentProject();
        request.setTestObjectFolder(FolderController.getInstance().getFolder(current, "Object Repository/Login"));
        request.setTestCaseName("Replay");
        request.setTestCaseFolder(FolderController.getInstance().getFolder(current, "Test Cases"));
        request.setExportTestCaseOption(ExportTestCaseOption.EXPORT_TO_NEW_TEST_CASE);
        session.saveTestCase(request);
        assertEquals(List.of("Object Repository/Login/btn", 1), session.getSteps().get(0).getArguments());
        List<Object> played = play(session.getSteps(), RUN_ALL_STEPS);
        assertEquals(List.of(PASSED, List.of(BUTTON)), List.of(played.get(0), device(played)));
    }

    @Test
    void customKeywordStepCallsTheProjectsKeyword() throws Exception {
        // The keyword file is written after the recording started. The definition list read below
        // must include it, and one call must produce two taps on the device.
        Files.writeString(Files.createDirectories(project.resolve("Keywords/my")).resolve("Taps.groovy"), "package my\n"
                + "import com.kms.katalon.core.annotation.Keyword\nimport com.kms.katalon.core.testobject.TestObject\n"
                + "import com.kms.katalon.core.mobile.keyword.MobileBuiltInKeywords as Mobile\n"
                + "class Taps {\n@Keyword def twice(TestObject to) { Mobile.tap(to, 1); Mobile.tap(to, 1) }\n}\n");
        KeywordStep step = new KeywordStep();
        step.setKeywordDefinition(manager.getMobileKeywordDefinitionsAsync().get(30, TimeUnit.SECONDS).stream()
                .filter(k -> k.getKeywordRef().getName().equals("my.Taps.twice")).findFirst().orElseThrow());
        step.setArguments(List.of("btn"));
        List<Object> played = play(List.of(step), RUN_ALL_STEPS);
        assertEquals(List.of(PASSED, List.of(BUTTON, BUTTON)), List.of(played.get(0), device(played)));
    }

    @Test
    void stopEndsTheRun() throws Exception {
        // The first step waits on the missing object with a 60-second timeout, so the run is still
        // busy when stopped. The loop polls up to 200 × 50 ms = 10 seconds for its "Start step"
        // line.
        session.setSteps(new IStep[] { step("tap", false, "gone", 60), tap("btn") });
        lines.clear();
        var run = session.executeSteps(RUN_ALL_STEPS, List.of());
        for (int i = 0; i < 200 && lines.stream().noneMatch(l -> l.contains("Start step")); i++) {
            Thread.sleep(50);
        }
        session.stopExecutingStepsAsync().get(10, TimeUnit.SECONDS);
        // A stopped run reports INCOMPLETE, and the btn step never taps the device.
        assertEquals(INCOMPLETE, run.get(10, TimeUnit.SECONDS));
        assertTrue(lines.stream().noneMatch(l -> l.startsWith("device tap")));
    }
}
