/*
 * Plays a recorded Groovy script on a background daemon thread and completes the returned future
 * with PASSED, FAILED, ERROR or INCOMPLETE. Playback first loads the captured test objects from a
 * JSON file. It then binds findTestObject, which looks in those objects and falls back to the
 * project's object repository, and binds CustomKeywords, which uses classes compiled from the
 * project's Keywords folder. The script is parsed into statements, and each enabled expression
 * statement is evaluated on its own with all the script's imports put in front of it, with start
 * and pass lines posted as console events. The runner field is the shared stop signal: stop clears
 * it, and the playback thread checks that it is still the runner before each step and after any
 * exception.
 */
package com.belsatro.execution.controller;

import com.belsatro.execution.dto.request.RecordPlaybackRequest;
import com.belsatro.execution.model.ExecutionTestResult;
import com.fasterxml.jackson.core.type.TypeReference;
import com.kms.katalon.composer.testcase.groovy.ast.ScriptNodeWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.parser.GroovyWrapperParser;
import com.kms.katalon.composer.testcase.groovy.ast.statements.ExpressionStatementWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.statements.StatementWrapper;
import com.kms.katalon.core.exception.StepFailedException;
import com.kms.katalon.core.testobject.MobileTestObject;
import com.kms.katalon.core.testobject.ObjectRepository;
import com.kms.katalon.core.testobject.TestObject;
import com.kms.katalon.core.util.internal.JsonUtil;
import com.kms.katalon.execution.addon.ExecutionBundleActivator;
import com.kms.katalon.execution.logging.RecordingOutputStreamHandler.OutputType;
import com.kms.katalon.execution.logging.RecordingOutputStreamHandler.RecordedOutputLine;

import groovy.lang.Binding;
import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyInterceptable;
import groovy.lang.GroovyObjectSupport;
import groovy.lang.GroovyShell;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.codehaus.groovy.runtime.InvokerHelper;
import org.codehaus.groovy.runtime.MethodClosure;
import org.openqa.selenium.WebDriverException;

/**
 * Plays a recorded script in-process, statement by statement, on the live driver (the script's
 * Mobile keywords use it), sending each console line to the execution broker.
 */
public class RecorderExecutionController implements IRecorderExecutionController {
    /**
     * Topic under which every playback log line is posted as a RecordedOutputLine.
     */
    private static final String CONSOLE_TOPIC = "EXECUTION_V2/ON_CONSOLE_LOG_RECEIVED";

    /**
     * Thread of the current playback; volatile because stop runs on another thread while the
     * playback thread compares itself to this field. Starting a new playback replaces it, so an
     * older playback thread sees itself as stopped at its next check.
     */
    private volatile Thread runner;

    @Override
    public CompletableFuture<ExecutionTestResult> executeAsync(RecordPlaybackRequest request) {
        CompletableFuture<ExecutionTestResult> future = new CompletableFuture<>();
        // play turns any Exception into a result, so the future is completed normally with it
        // rather than exceptionally.
        Thread thread = new Thread(() -> future.complete(play(request)), "RecorderPlaybackThread");
        // Daemon, so an unfinished playback does not keep the JVM alive.
        thread.setDaemon(true);
        // Set before start so the thread's first runner check finds itself; assigning it after
        // start could let the first check fail and report the playback as stopped.
        runner = thread;
        thread.start();
        return future;
    }

    @Override
    public void stop() {
        // Reading and clearing runner makes playback see it is no longer the runner. The interrupt
        // can end a blocking wait inside a running step, and the exception that follows is
        // reported as stopped rather than as a failure. With no playback running, nothing happens.
        Thread thread = runner;
        runner = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private ExecutionTestResult play(RecordPlaybackRequest request) {
        try {
            Path objectsFile = Path.of(request.getCapturedTestObjectsFilePath());
            // A missing objects file is not an error: findTestObject then falls back to the object
            // repository for every id.
            Map<String, MobileTestObject> objects = Files.exists(objectsFile)
                    ? JsonUtil.fromJson(Files.readString(objectsFile, Charset.defaultCharset()), new TypeReference<>() {})
                    : Map.of();
            Binding binding = new Binding();
            // MethodClosure makes findTestObject('x') in the script call TestObjects.find('x').
            binding.setVariable("findTestObject", new MethodClosure(new TestObjects(objects), "find"));
            GroovyShell shell = new GroovyShell(binding);
            // Putting the Keywords folder on the shell's loader lets that same loader compile
            // custom keyword classes from source.
            shell.getClassLoader().addClasspath(Path.of(request.getProject().getFolderLocation(), "Keywords").toString());
            // Gets the shell's own loader, so keyword classes resolve against the same class path
            // as the script.
            binding.setVariable("CustomKeywords", new CustomKeywords(shell.getClassLoader()));
            ScriptNodeWrapper script = GroovyWrapperParser.parseGroovyScriptIntoNodeWrapper(request.getScript());
            // Each step is evaluated as a separate script, so the imports are collected once, each
            // as "import " + its text + a newline, and put in front of every step; without them a
            // step's short class names would not resolve.
            String imports = script.getImports().stream().map(i -> "import " + i + "\n").collect(Collectors.joining());
            for (StatementWrapper statement : script.getBlock().getAstChildren()) {
                // A disabled statement is a comment in the script: kept, never run.
                if (statement instanceof ExpressionStatementWrapper step && !step.isDisabled()) {
                    // Checked between steps, not during one: after a stop, the remaining steps are
                    // not run and INCOMPLETE is returned.
                    if (runner != Thread.currentThread()) {
                        return stopped();
                    }
                    log("Start step: " + step.getText(), OutputType.OUTPUT);
                    // The shared binding makes findTestObject and CustomKeywords visible to every
                    // step; a step that throws ends the whole playback through the catch below.
                    shell.evaluate(imports + step.getText());
                    log("Step passed", OutputType.OUTPUT);
                }
            }
            // Reached when every enabled step ran without throwing, which includes a script with
            // no steps.
            return ExecutionTestResult.PASSED;
        } catch (Exception e) {
            // A stop that came while a step was running takes precedence over the step's own
            // outcome.
            if (runner != Thread.currentThread()) {
                return stopped();
            }
            // A keyword or driver failure gives FAILED with a "Step failed: " line; any other
            // exception, such as the IllegalArgumentException for an unknown test object or custom
            // keyword class, gives ERROR.
            boolean failed = e instanceof StepFailedException || e instanceof WebDriverException;
            log((failed ? "Step failed: " : "Error: ") + e.getMessage(), OutputType.ERROR);
            return failed ? ExecutionTestResult.FAILED : ExecutionTestResult.ERROR;
        }
    }

    /**
     * Shared by both stop checks: posts the stop line as an error and reports INCOMPLETE.
     */
    private ExecutionTestResult stopped() {
        log("Playback stopped", OutputType.ERROR);
        return ExecutionTestResult.INCOMPLETE;
    }

    /**
     * Static because it needs no playback state, only the execution bundle's event broker.
     */
    private static void log(String text, OutputType type) {
        ExecutionBundleActivator.getInstance().getEventBroker().post(CONSOLE_TOPIC, new RecordedOutputLine(text, type));
    }

    /** The captured test objects by id, then the project's saved ones, for the script's findTestObject('<id>'). */
    public record TestObjects(Map<String, MobileTestObject> objects) {
        public TestObject find(String id) {
            // A captured id hides a saved object that has the same id.
            TestObject object = objects.containsKey(id) ? objects.get(id) : ObjectRepository.findTestObject(id);
            // Null from either source becomes an IllegalArgumentException, which play reports as
            // ERROR.
            if (object == null) {
                throw new IllegalArgumentException("No captured or saved test object '" + id + "'");
            }
            return object;
        }
    }

    /**
     * The project's custom keywords, for the script's CustomKeywords.'pkg.Class.method'(...): the
     * method of a new instance of the class, compiled from the Keywords folder.
     */
    public static class CustomKeywords extends GroovyObjectSupport implements GroovyInterceptable {
        /**
         * The shell's loader, which has the project's Keywords folder on its class path.
         */
        private final GroovyClassLoader loader;

        public CustomKeywords(GroovyClassLoader loader) {
            this.loader = loader;
        }

        /**
         * As a GroovyInterceptable, every method call on this object arrives here with the quoted
         * keyword string as the name. The name is split at its last dot: 'pkg.Class.method' loads
         * pkg.Class and calls method on a new instance, so no keyword state carries over between
         * calls.
         */
        @Override
        public Object invokeMethod(String name, Object args) {
            int dot = name.lastIndexOf('.');
            Object keywords;
            try {
                // Needs an accessible no-arg constructor; a missing class or constructor becomes
                // an IllegalArgumentException, which play reports as ERROR.
                keywords = loader.loadClass(name.substring(0, dot)).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No custom keyword class for '" + name + "'", e);
            }
            // InvokerHelper dispatches dynamically, so Groovy's rules for argument coercion and
            // overload choice apply to args.
            return InvokerHelper.invokeMethod(keywords, name.substring(dot + 1), args);
        }
    }
}
