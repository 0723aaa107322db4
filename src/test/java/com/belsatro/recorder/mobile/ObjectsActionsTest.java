/*
 * Runs a recorder session on a local Android device whose screen is the XML hierarchy written in
 * setup. It covers editing captured objects, verifying and screenshotting them, resetting and
 * choosing locators, executing tap and setText actions, and listing keywords. One manager and one
 * session are shared by every test through static fields, set once in record() and released in
 * stop(). Each test therefore registers its own objects under distinct ids (s1, r1, v1 and so on)
 * so that tests don't disturb each other's objects. object() and step() build and register
 * fixtures, and get() bounds every asynchronous call to 30 seconds.
 */
package com.belsatro.recorder.mobile;

import static com.belsatro.mobile.core.enums.MobileDevicePlatform.ANDROID;
import static com.belsatro.recorder.core.constant.AttributeConditionOperator.EQUALS;
import static org.junit.jupiter.api.Assertions.*;

import com.belsatro.recorder.core.constant.KeywordPlatform;
import com.belsatro.recorder.core.constant.LocatorType;
import com.belsatro.recorder.core.constant.ParameterType;
import com.belsatro.recorder.core.domain.exception.RecordingException;
import com.belsatro.recorder.core.domain.model.CapturedObjectAttribute;
import com.belsatro.recorder.core.domain.model.IKeywordDefinition;
import com.belsatro.recorder.core.domain.model.IParameter;
import com.belsatro.recorder.core.domain.model.IStep;
import com.belsatro.recorder.core.domain.model.KeywordStep;
import com.belsatro.recorder.core.domain.model.SingleParameter;
import com.belsatro.recorder.mobile.core.application.IMobileRecorderSessionContext;
import com.belsatro.recorder.mobile.core.domain.IMobileRecorderManager;
import com.belsatro.recorder.mobile.core.enums.MobileAction;
import com.belsatro.recorder.mobile.core.interfaces.IMobileActionResult;
import com.belsatro.recorder.mobile.core.models.MobileActionRequest;
import com.belsatro.recorder.mobile.core.models.MobileCapturedObject;
import com.belsatro.recorder.mobile.utils.CapturedObjectConverter;
import com.kms.katalon.core.configuration.RunConfiguration;
import com.kms.katalon.execution.addon.EventBrokerStandIn;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.NoSuchElementException;

/** Session contents, object tools, actions and keywords on a LOCAL Android recording. */
class ObjectsActionsTest {

    /**
     * Set once in record() and read by every test, so state added by one test stays in the session
     * for the others.
     */
    private static IMobileRecorderManager manager;
    private static IMobileRecorderSessionContext session;

    @BeforeAll
    static void record() throws Exception {
        Path project = TestSupport.newProject();
        // Two overloaded greet keywords and an unannotated helper; keywordList expects a single
        // "my.Util.greet" entry whose parameter types are just [STRING].
        Files.writeString(Files.createDirectories(project.resolve("Keywords/my")).resolve("Util.groovy"),
                "package my\nclass Util {\n@Keyword def greet(String who, int times) {}\n"
                        + "@Keyword def greet(String who) {}\ndef helper() {}\n}\n");
        // Button bounds [10,20][110,70] give x=10, y=20, width 110-10=100 and height 70-20=50,
        // which verifyObject and takeScreenshotTwiceKeepsOneImage assert.
        Path app = Files.writeString(project.resolve("app.xml"), "<hierarchy bounds=\"[0,0][1080,1920]\">"
                + "<android.widget.Button resource-id=\"btn\" text=\"OK\" bounds=\"[10,20][110,70]\"/>"
                + "<android.widget.EditText resource-id=\"field\" bounds=\"[10,100][510,150]\"/></hierarchy>");
        var context = TestSupport.start(new EventBrokerStandIn());
        // Both services are read from the context before recordLocal starts the recording they act
        // on.
        manager = context.get(IMobileRecorderManager.class);
        session = context.get(IMobileRecorderSessionContext.class);
        TestSupport.recordLocal(context, ANDROID, app);
    }

    @AfterAll
    static void stop() throws Exception {
        // The session is told first, then the manager's cleanup is awaited, so a hung cleanup
        // fails the class after 30 seconds instead of blocking.
        session.onRecordingStopped();
        manager.cleanupAsync().get(30, TimeUnit.SECONDS);
    }

    private static <T> T get(CompletableFuture<T> future) throws Exception {
        return future.get(30, TimeUnit.SECONDS);
    }

    /**
     * Registers the object in the shared session under the name "obj " + id, with ID as its
     * locator type and two locators, ID and XPATH. That is why blankIdsNamesAndValuesAreRefused
     * expects a size of 2. Only the bounds attribute gets true as its last argument.
     */
    private static MobileCapturedObject object(String id, String resourceId) {
        MobileCapturedObject object = new MobileCapturedObject();
        object.setId(id);
        object.setName("obj " + id);
        object.setDevicePlatform(ANDROID);
        object.setLocatorType(LocatorType.ID);
        object.addLocator(LocatorType.ID, resourceId);
        object.addLocator(LocatorType.XPATH, "//*[@resource-id='" + resourceId + "']");
        object.setAttributes(List.of(new CapturedObjectAttribute("resource-id", EQUALS, resourceId, false),
                new CapturedObjectAttribute("text", EQUALS, "OK", false), new CapturedObjectAttribute("bounds", EQUALS, "b", true)));
        session.addObject(object);
        return object;
    }

    /**
     * Builds a step with arguments only and no keyword definition; sessionContents uses the first
     * argument as an object name.
     */
    private static IStep step(Object... arguments) {
        KeywordStep step = new KeywordStep();
        step.setArguments(List.of(arguments));
        return step;
    }

    @Test
    void sessionContents() {
        MobileCapturedObject object = object("s1", "btn");
        session.setSteps(new IStep[] { step("obj s1", 5) });
        session.addStep(step("obj s10", 1)); // another object's name, which starts with this one's
        // The assertion below requires that only an argument exactly equal to "obj s1" is renamed,
        // so the "obj s10" step keeps its argument even though it shares the prefix.
        session.renameObject("s1", "Login");
        assertEquals("Login", object.getName());
        assertEquals(List.of(List.of("Login", 5), List.of("obj s10", 1)),
                session.getSteps().stream().map(IStep::getArguments).toList());
        // The change must show on the same instance that object() returned, not on a copy.
        session.updateObjectLocatorValue("s1", LocatorType.ID, "field");
        assertEquals("field", object.getLocators().get(LocatorType.ID));
        // Pausing and resuming with the same connection id toggles isRecordingPaused.
        session.pauseRecording("connection-1");
        assertTrue(session.isRecordingPaused());
        session.resumeRecording("connection-1");
        assertFalse(session.isRecordingPaused());
    }

    @Test
    void blankIdsNamesAndValuesAreRefused() {
        MobileCapturedObject object = object("r1", "btn");
        // Each call has a blank id, a blank name, a null locator type or a blank value. The
        // asserts require that none of them renames the object or adds a NAME locator.
        session.renameObject(" ", "x");
        session.renameObject("r1", " ");
        session.updateObjectLocatorValue(" ", LocatorType.ID, "x");
        session.updateObjectLocatorValue("r1", null, "x");
        session.updateObjectLocatorValue("r1", LocatorType.NAME, " ");
        assertEquals("obj r1", object.getName());
        assertEquals(2, object.getLocators().size());
    }

    @Test
    void verifyObject() throws Exception {
        object("v1", "btn");
        // Verifying by ID returns one element per match. Here that is only the Button, mapped to
        // [x, y, width, height] = [10, 20, 100, 50].
        assertEquals(List.of(List.of(10, 20, 100, 50)), get(session.verifyObjectAsync("v1", LocatorType.ID)).stream()
                .map(e -> List.of(e.getX(), e.getY(), e.getWidth(), e.getHeight())).toList());
    }

    @Test
    void unknownObjectIdFails() {
        // All four calls take an object id. For the unknown id "missing", each must fail through
        // its future rather than throw when called, with NoSuchElementException as the cause that
        // get() wraps in ExecutionException.
        List<Function<String, CompletableFuture<?>>> calls = List.of(id -> session.verifyObjectAsync(id, LocatorType.ID),
                session::takeScreenshotAsync, id -> session.resetLocatorAsync(id, LocatorType.ID),
                id -> session.makeDefaultLocatorAsync(id, LocatorType.ID));
        for (Function<String, CompletableFuture<?>> call : calls) {
            ExecutionException e = assertThrows(ExecutionException.class, () -> get(call.apply("missing")));
            assertInstanceOf(NoSuchElementException.class, e.getCause());
        }
    }

    @Test
    void takeScreenshotTwiceKeepsOneImage() throws Exception {
        MobileCapturedObject object = object("t1", "btn");
        get(session.takeScreenshotAsync("t1"));
        // The IMAGE locator holds a Base64 PNG cropped to the element, so its size must equal the
        // Button's 100 by 50 bounds.
        String image = get(session.takeScreenshotAsync("t1")).getLocators().get(LocatorType.IMAGE);
        BufferedImage png = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(image)));
        assertEquals(List.of(100, 50), List.of(png.getWidth(), png.getHeight()));
        // Converting the object must expose the same Base64 string under the "image" attribute, so
        // only the image from the second call remains.
        assertEquals(image, CapturedObjectConverter.toCapturedMobileElement(object).getAttributes().get("image"));
    }

    @Test
    void resetLocatorToAttributes() throws Exception {
        MobileCapturedObject object = object("a1", "btn");
        get(session.resetLocatorAsync("a1", LocatorType.ATTRIBUTES));
        // After the reset, only resource-id and text are enabled, and bounds stays disabled.
        assertEquals(List.of(true, true, false), object.getAttributes().stream().map(a -> a.getEnabled()).toList());
        // The XPath is built from the enabled attributes in list order, joined by " and ", with
        // spaces around "=", unlike the hand-made XPATH locator in object().
        assertEquals("//*[@resource-id = 'btn' and @text = 'OK']", object.getLocators().get(LocatorType.ATTRIBUTES));
        // The rebuilt locator must match exactly one element on the screen.
        assertEquals(1, get(session.verifyObjectAsync("a1", LocatorType.ATTRIBUTES)).size());
    }

    @Test
    void makeDefaultLocator() throws Exception {
        object("m1", "btn");
        // The returned object carries the new default locator type.
        assertEquals(LocatorType.XPATH, get(session.makeDefaultLocatorAsync("m1", LocatorType.XPATH)).getLocatorType());
    }

    @Test
    void executeTapAndSetText() throws Exception {
        MobileCapturedObject field = object("x1", "field");
        // The request holds the action, the step, the arguments with the object first and the
        // timeout last, and a null final field. The device log must show a tap on the EditText's
        // absolute hierarchy path.
        IMobileActionResult tap = get(session.executeActionAsync(
                new MobileActionRequest(MobileAction.TAP, step("x1", 5), List.of(field, 5), null)));
        assertTrue(Files.readString(Path.of(RunConfiguration.getAppiumLogFilePath()))
                .contains("tap /hierarchy[1]/android.widget.EditText[1]"));
        // The result lists the same captured object that the request passed in.
        assertEquals(List.of(field), tap.getCapturedObjects());
        get(session.executeActionAsync(new MobileActionRequest(MobileAction.SET_TEXT, step("x1", "hi", 5),
                List.of(field, "hi", 5), null)));
        // This XPath matches only if setText changed the field's text to "hi" on the screen, so
        // finding one element proves the text was set.
        field.addLocator(LocatorType.XPATH, "//*[@resource-id='field' and @text='hi']");
        assertEquals(1, get(session.verifyObjectAsync("x1", LocatorType.XPATH)).size());
    }

    @Test
    void actionWithArgumentCountOfNoKeywordFails() {
        MobileCapturedObject object = object("w1", "btn");
        // No tap keyword takes three arguments, so executeActionAsync itself throws
        // RecordingException instead of returning a failed future.
        assertThrows(RecordingException.class, () -> session.executeActionAsync(
                new MobileActionRequest(MobileAction.TAP, step("w1", 5, 6), List.of(object, 5, 6), null)));
    }

    @Test
    void keywordList() throws Exception {
        List<IKeywordDefinition> keywords = get(manager.getMobileKeywordDefinitionsAsync());
        List<String> names = keywords.stream().map(k -> k.getKeywordRef().getName()).toList();
        // Names must be unique, so the two greet overloads in Util.groovy give a single entry.
        assertEquals(names.size(), new HashSet<>(names).size());
        // Built-in keywords appear by bare name, and project keywords by package, class and method
        // joined with dots.
        assertTrue(names.containsAll(List.of("tap", "setText", "startApplication", "getContexts", "my.Util.greet")));
        // tap takes the test object, then an int timeout, named "to" and "timeout".
        assertEquals(List.of(ParameterType.TEST_OBJECT, ParameterType.INT), types(keywords.get(names.indexOf("tap"))));
        assertEquals(List.of("to", "timeout"),
                keywords.get(names.indexOf("tap")).getParameters().stream().map(IParameter::getName).toList());
        IKeywordDefinition greet = keywords.get(names.indexOf("my.Util.greet"));
        // The project keyword is marked as CUSTOM, and its one listed parameter is a STRING.
        assertEquals(KeywordPlatform.CUSTOM, greet.getKeywordRef().getPlatform());
        assertEquals(List.of(ParameterType.STRING), types(greet));
    }

    /**
     * Casts every parameter to SingleParameter, so a keyword with any other parameter kind makes
     * this throw ClassCastException.
     */
    private static List<ParameterType> types(IKeywordDefinition keyword) {
        return keyword.getParameters().stream().map(p -> ((SingleParameter) p).getType()).toList();
    }
}
