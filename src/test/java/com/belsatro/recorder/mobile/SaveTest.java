/*
 * Drives the save dialogs and the session context's saveTestCase against a temporary project
 * opened by TestSupport. Before each test, start makes the display on the test thread, starts an
 * Android recording on a new session context and sets one variable. Each test then records objects
 * and tap steps and saves them. The answer helper queues a runnable that fills the dialog once it
 * is shown, while the test thread opens the dialog and runs its event loop. Results are checked by
 * reading the .rs, .groovy and .tc files written under the project.
 */
package com.belsatro.recorder.mobile;

import static com.belsatro.mobile.core.enums.MobileDevicePlatform.ANDROID;
import static com.kms.katalon.composer.mobile.objectspy.dialog.AddElementToObjectRepositoryDialogV2.ConflictOptions.*;
import static com.kms.katalon.composer.mobile.objectspy.dialog.SaveTestCaseDialog.ExportTestCaseOption.*;
import static org.junit.jupiter.api.Assertions.*;

import com.belsatro.recorder.core.constant.AttributeConditionOperator;
import com.belsatro.recorder.core.constant.KeywordPlatform;
import com.belsatro.recorder.core.constant.LocatorType;
import com.belsatro.recorder.core.constant.ParameterType;
import com.belsatro.recorder.core.domain.exception.SaveTestCaseDialogCancelledException;
import com.belsatro.recorder.core.domain.exception.SaveTestObjectDialogCancelledException;
import com.belsatro.recorder.core.domain.model.CapturedObjectAttribute;
import com.belsatro.recorder.core.domain.model.IStep;
import com.belsatro.recorder.core.domain.model.IVariable;
import com.belsatro.recorder.core.domain.model.KeywordDefinition;
import com.belsatro.recorder.core.domain.model.KeywordRef;
import com.belsatro.recorder.core.domain.model.KeywordStep;
import com.belsatro.recorder.core.domain.model.SingleParameter;
import com.belsatro.recorder.core.domain.model.Variable;
import com.belsatro.recorder.mobile.core.application.IMobileRecorderSessionContext;
import com.belsatro.recorder.mobile.core.models.MobileCapturedObject;
import com.belsatro.recorder.mobile.core.models.MobileRecordingConnection;
import com.belsatro.recorder.mobile.core.models.MobileSaveTestCaseRequest;
import com.kms.katalon.composer.mobile.objectspy.dialog.AddElementToObjectRepositoryDialogV2.ConflictOptions;
import com.kms.katalon.composer.mobile.objectspy.dialog.SaveTestCaseDialog.ExportTestCaseOption;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The save dialogs (driven on the test thread, which owns the display) and saving. */
class SaveTest {

    private Path project;
    private IMobileRecorderSessionContext ctx;

    @BeforeEach
    void start() {
        // The first Display.getDefault call creates the display on the calling thread, making the
        // test thread the UI thread that opens and answers the dialogs.
        Display.getDefault();
        project = TestSupport.newProject();
        ctx = TestSupport.sessionContext();
        // Every test runs inside this started recording, and stop ends it with onRecordingStopped
        // after each test.
        ctx.onRecordingStarted("s1", ANDROID, new MobileRecordingConnection("c"));
        // The default value 'bob' is what the saved test case file is later expected to contain.
        ctx.setVariables(new IVariable[] { new Variable("user", "'bob'") });
    }

    @AfterEach
    void stop() {
        ctx.onRecordingStopped();
    }

    @Test
    void newTestCaseSavesObjectsScriptAndVariables() throws Exception {
        addObject("o0", "ButtonOK"); // its name starts with the step's object name
        record();
        save("Object Repository/Login", CREATE_NEW_OBJECT, "Test Cases/Login", EXPORT_TO_NEW_TEST_CASE);
        assertTrue(Files.readString(project.resolve("Object Repository/Login/Button.rs")).contains("//*[@text='OK']"));
        // The script points at Login/Button, so the step's argument "Button" binds to the object
        // named exactly Button, not to ButtonOK, which was added first.
        assertEquals(List.of("Mobile.tap(findTestObject('Object Repository/Login/Button'), 10)"),
                script("Test Cases/Login"));
        String testCase = Files.readString(project.resolve("Test Cases/Login/Sign in.tc"));
        // The .tc file must carry the "mobile_recorder" marker and the variable default. Passing
        // its text as the message shows the file on failure.
        assertTrue(testCase.contains("\"mobile_recorder\"") && testCase.contains("'bob'"), testCase);
    }

    @Test
    void appendAddsStepsAndOverwriteReplacesThem() throws Exception {
        record();
        assertNull(ctx.saveTestCase(request("Object Repository", SKIP, "Test Cases", APPEND_TO_TEST_CASE))); // no such test case yet
        save("Object Repository", SKIP, "Test Cases", EXPORT_TO_NEW_TEST_CASE);
        // setSteps replaces the recorded steps, so the append adds only the timeout-20 tap after
        // the saved timeout-10 tap.
        ctx.setSteps(new IStep[] { tap(20) });
        save("Object Repository", SKIP, "Test Cases", APPEND_TO_TEST_CASE);
        assertEquals(List.of("Mobile.tap(findTestObject('Object Repository/Button'), 10)",
                "Mobile.tap(findTestObject('Object Repository/Button'), 20)"), script("Test Cases"));
        ctx.setSteps(new IStep[] { tap(30) });
        // Overwriting leaves only the new step in the script.
        save("Object Repository", SKIP, "Test Cases", OVERWRITE_TEST_CASE);
        assertEquals(List.of("Mobile.tap(findTestObject('Object Repository/Button'), 30)"), script("Test Cases"));
        Files.delete(project.resolve("Test Cases/Sign in.groovy"));
        Files.createDirectories(project.resolve("Test Cases/Sign in.groovy")); // the script cannot be written
        // When the script cannot be written, saveTestCase returns null instead of throwing.
        assertNull(ctx.saveTestCase(request("Object Repository", SKIP, "Test Cases", OVERWRITE_TEST_CASE)));
    }

    @Test
    void nameClashSkipKeepsAndReplaceRewritesTheSavedObject() throws Exception {
        record();
        save("Object Repository", CREATE_NEW_OBJECT, "Test Cases", EXPORT_TO_NEW_TEST_CASE);
        // This changes the captured locator of o1 after Button.rs already exists with the old
        // xpath, so the next saves clash on the name Button.
        ctx.updateObjectLocatorValue("o1", LocatorType.XPATH, "//*[@text='Yes']");
        Path saved = project.resolve("Object Repository/Button.rs");
        save("Object Repository", SKIP, "Test Cases", OVERWRITE_TEST_CASE);
        // With SKIP the saved object keeps the old locator.
        assertTrue(Files.readString(saved).contains("//*[@text='OK']"));
        save("Object Repository", REPLACE_EXISTING_OBJECT, "Test Cases", OVERWRITE_TEST_CASE);
        // With REPLACE_EXISTING_OBJECT the saved object is rewritten with the changed locator.
        assertTrue(Files.readString(saved).contains("//*[@text='Yes']"));
    }

    @Test
    void noObjectsNeedNoDialogAndCancelledDialogsThrow() throws Exception {
        // Called without answer, so with no recorded objects this must return without waiting for
        // input. The result has no elements and the default folder.
        var none = ctx.openSaveTestObjectDialog();
        assertTrue(none.getElements().isEmpty());
        assertEquals("Object Repository", none.getFolder().getObject().getIdForDisplay());
        // The test case dialog is still shown when nothing is recorded, and closing it throws the
        // cancel exception.
        assertThrows(SaveTestCaseDialogCancelledException.class, () -> answer(ctx::openSaveTestCaseDialog, false));
        record();
        assertThrows(SaveTestObjectDialogCancelledException.class, () -> answer(ctx::openSaveTestObjectDialog, false));
    }

    /**
     * Adds object o1 named Button and one tap with timeout 10 whose object argument is "Button".
     */
    private void record() {
        addObject("o1", "Button");
        ctx.addStep(tap(10));
    }

    private void addObject(String id, String name) {
        MobileCapturedObject object = new MobileCapturedObject();
        object.setId(id);
        object.setName(name);
        object.setDevicePlatform(ANDROID);
        object.setLocatorType(LocatorType.XPATH);
        object.addLocator(LocatorType.XPATH, "//*[@text='OK']");
        object.addAttribute(new CapturedObjectAttribute("text", AttributeConditionOperator.EQUALS, "OK", true));
        ctx.addObject(object);
    }

    /**
     * The keyword takes a test object and an int. With the argument "Button", the save writes it
     * as Mobile.tap(findTestObject('<folder>/Button'), timeout).
     */
    private static KeywordStep tap(int timeout) {
        KeywordStep step = new KeywordStep();
        step.setKeywordDefinition(new KeywordDefinition(new KeywordRef("tap", KeywordPlatform.MOBILE), List.of(
                new SingleParameter("to", ParameterType.TEST_OBJECT), new SingleParameter("timeout", ParameterType.INT))));
        step.setArguments(List.of("Button", timeout));
        return step;
    }

    /** Answers both dialogs with OK and saves "Sign in" as they say. */
    private void save(String objectFolder, ConflictOptions conflict, String testCaseFolder, ExportTestCaseOption option)
            throws Exception {
        assertNotNull(ctx.saveTestCase(request(objectFolder, conflict, testCaseFolder, option)));
    }

    /** Answers both dialogs with OK and builds the request to save "Sign in" as they say. */
    private MobileSaveTestCaseRequest request(String objectFolder, ConflictOptions conflict, String testCaseFolder,
            ExportTestCaseOption option) throws Exception {
        // Values are consumed in the order the Text and Combo controls appear: folder then
        // conflict option for objects, and name, folder and export option for the test case.
        // Combos are matched by the enum's name().
        var objects = answer(ctx::openSaveTestObjectDialog, true, objectFolder, conflict.name());
        var target = answer(ctx::openSaveTestCaseDialog, true, "Sign in", testCaseFolder, option.name());
        // The request copies both dialog results field by field, including the conflicted entities
        // that the object dialog looked up in the chosen folder.
        var request = new MobileSaveTestCaseRequest();
        request.setCapturedElements(objects.getElements());
        request.setSelectAllTestObject(objects.isSelectAll());
        request.setTestObjectFolder(objects.getFolder().getObject());
        request.setTestObjectConflictOption(objects.getOption());
        request.setConflictedElementEntities(objects.getConflictedElements());
        request.setTestCaseName(target.getTestCaseName());
        request.setTestCaseFolder(target.getTestCaseFolder());
        request.setExportTestCaseOption(target.getExportOption());
        return request;
    }

    private List<String> script(String folder) throws Exception {
        // Only lines starting with "Mobile." are kept, so imports and other generated lines do not
        // affect the comparisons.
        return Files.readAllLines(project.resolve(folder + "/Sign in.groovy")).stream()
                .filter(l -> l.startsWith("Mobile.")).toList();
    }

    /** Opens a dialog; once shown, fills its texts and combos in order and presses OK, or closes it. */
    private static <T> T answer(Callable<T> open, boolean ok, String... values) throws Exception {
        Display display = Display.getDefault();
        // The runnable is queued before open.call(). It runs on this same thread inside the event
        // loop the opened dialog spins, because open.call() blocks until the dialog closes.
        display.asyncExec(new Runnable() {
            public void run() {
                Shell[] shells = display.getShells();
                // While no visible shell exists yet, the runnable re-schedules itself every 50 ms.
                // The last shell returned is taken to be the dialog just opened.
                if (shells.length == 0 || !shells[shells.length - 1].isVisible()) {
                    display.timerExec(50, this);
                    return;
                }
                Shell shell = shells[shells.length - 1];
                if (!ok) {
                    // Closing the shell instead of pressing OK is how a cancelled dialog is
                    // produced.
                    shell.close();
                    return;
                }
                List<Control> controls = new ArrayList<>();
                collect(shell, controls);
                Iterator<String> value = List.of(values).iterator();
                for (Control control : controls) {
                    if (control instanceof Text text) {
                        // value.next() throws NoSuchElementException if the dialog has more Text
                        // or Combo controls than values given. Extra values are ignored.
                        text.setText(value.next());
                    } else if (control instanceof Combo combo) {
                        // If the name is not an item, indexOf returns -1, which Combo.select
                        // ignores, leaving the current selection.
                        combo.select(combo.indexOf(value.next()));
                    }
                }
                // Firing Selection on the default button runs its listeners directly, as a click
                // on OK would.
                shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
            }
        });
        return open.call();
    }

    /**
     * Walks the tree depth-first, adding each control before its children, so answer sees fields
     * in layout order.
     */
    private static void collect(Composite parent, List<Control> controls) {
        for (Control control : parent.getChildren()) {
            controls.add(control);
            if (control instanceof Composite composite) {
                collect(composite, controls);
            }
        }
    }
}
