/*
 * Drives a mobile recording session over an Appium driver: it sets up execution settings for the
 * chosen provider, starts the Appium server (local only) and the application, captures page
 * source, screenshots and screen size, runs single keyword actions, plays back recorded steps as a
 * generated Groovy script, and saves steps and captured elements into the project. Long device
 * work runs as MobileRecorderJob instances chained by job-change listeners, and each chain reports
 * through one CompletableFuture. The methods share the static driver from MobileDriverFactory and
 * the process-wide RunConfiguration settings, so a start method must finish before capture, find
 * and action calls; until then they fail with DriverNotInitializedException. The playbackStopped
 * flag and the launcher field link playback to stopRunningStepsAsync, and cleanupAsync cancels the
 * job family and then closes the driver.
 */
package com.belsatro.recorder.mobile.domain;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.belsatro.capability.constant.DriverType;
import com.belsatro.execution.controller.IRecorderExecutionController;
import com.belsatro.execution.dto.request.RecordPlaybackRequest;
import com.belsatro.execution.model.ExecutionTestResult;
import com.belsatro.mobile.core.enums.MobileApplicationMode;
import com.belsatro.mobile.core.enums.MobileDevicePlatform;
import com.belsatro.mobile.core.enums.MobileProvider;
import com.belsatro.mobile.core.interfaces.IMobileApplication;
import com.belsatro.mobile.core.interfaces.IMobileDevice;
import com.belsatro.mobile.core.interfaces.IMobileProvider;
import com.belsatro.mobile.core.interfaces.IMobileProviderConfiguration;
import com.belsatro.mobile.core.interfaces.IMobileProviderFactory;
import com.belsatro.mobile.core.models.DeviceScreenInfo;
import com.belsatro.mobile.models.CustomProvider;
import com.belsatro.mobile.models.LocalProvider;
import com.belsatro.mobile.models.RemoteProvider;
import com.belsatro.recorder.core.constant.KeywordPlatform;
import com.belsatro.recorder.core.constant.LocatorType;
import com.belsatro.recorder.core.constant.ParameterType;
import com.belsatro.recorder.core.domain.exception.RecorderPreferencesException;
import com.belsatro.recorder.core.domain.exception.RecordingException;
import com.belsatro.recorder.core.domain.exception.SaveTestCaseDialogCancelledException;
import com.belsatro.recorder.core.domain.exception.SaveTestObjectDialogCancelledException;
import com.belsatro.recorder.core.domain.model.ICapturedObject;
import com.belsatro.recorder.core.domain.model.ICapturedObjectAttribute;
import com.belsatro.recorder.core.domain.model.IKeywordDefinition;
import com.belsatro.recorder.core.domain.model.IKeywordRef;
import com.belsatro.recorder.core.domain.model.IParameter;
import com.belsatro.recorder.core.domain.model.IStep;
import com.belsatro.recorder.core.domain.model.IVariable;
import com.belsatro.recorder.core.domain.model.KeywordStep;
import com.belsatro.recorder.core.domain.model.SingleParameter;
import com.belsatro.recorder.core.infrastructure.IKeywordDefinitionProvider;
import com.belsatro.recorder.core.infrastructure.ITestCaseService;
import com.belsatro.recorder.core.infrastructure.IVariableService;
import com.belsatro.recorder.mobile.core.domain.IMobileRecorderManager;
import com.belsatro.recorder.mobile.core.enums.MobileAction;
import com.belsatro.recorder.mobile.core.exceptions.ApplicationFileCorruptedException;
import com.belsatro.recorder.mobile.core.exceptions.ApplicationFileNotFoundException;
import com.belsatro.recorder.mobile.core.exceptions.ApplicationFileTooLargeException;
import com.belsatro.recorder.mobile.core.exceptions.ApplicationIdInvalidFormatException;
import com.belsatro.recorder.mobile.core.exceptions.ApplicationIdMissingException;
import com.belsatro.recorder.mobile.core.exceptions.ApplicationPathMissingException;
import com.belsatro.recorder.mobile.core.exceptions.DirectoryNotWritableException;
import com.belsatro.recorder.mobile.core.exceptions.DriverNotInitializedException;
import com.belsatro.recorder.mobile.core.exceptions.FileAlreadyExistsException;
import com.belsatro.recorder.mobile.core.exceptions.InvalidApplicationException;
import com.belsatro.recorder.mobile.core.exceptions.InvalidApplicationExtensionException;
import com.belsatro.recorder.mobile.core.exceptions.InvalidApplicationIdException;
import com.belsatro.recorder.mobile.core.exceptions.InvalidFileTypeException;
import com.belsatro.recorder.mobile.core.exceptions.InvalidPathFormatException;
import com.belsatro.recorder.mobile.core.exceptions.InvalidURLException;
import com.belsatro.recorder.mobile.core.exceptions.MissingAppConfigurationException;
import com.belsatro.recorder.mobile.core.exceptions.MissingRemoteWebDriverURLException;
import com.belsatro.recorder.mobile.core.exceptions.PageSourceCaptureFailedException;
import com.belsatro.recorder.mobile.core.exceptions.ParentDirectoryMissingException;
import com.belsatro.recorder.mobile.core.exceptions.ScreenshotCaptureFailedException;
import com.belsatro.recorder.mobile.core.exceptions.UnsupportedScreenshotException;
import com.belsatro.recorder.mobile.core.infrastructure.IMobileRecorderPreferences;
import com.belsatro.recorder.mobile.core.interfaces.IMobileActionRequest;
import com.belsatro.recorder.mobile.core.interfaces.IMobileActionResult;
import com.belsatro.recorder.mobile.core.interfaces.IMobileStartRecordingResponse;
import com.belsatro.recorder.mobile.core.models.MobileActionResult;
import com.belsatro.recorder.mobile.core.models.MobileCapturedObject;
import com.belsatro.recorder.mobile.core.models.MobileDeviceScreenInfo;
import com.belsatro.recorder.mobile.core.models.MobileRecorderConfiguration;
import com.belsatro.recorder.mobile.core.models.MobileSaveTestCaseRequest;
import com.belsatro.recorder.mobile.models.dto.MobileRecorderRunConfiguration;
import com.belsatro.recorder.mobile.models.dto.MobileStartRecordingResponse;
import com.belsatro.recorder.mobile.utils.CapturedObjectConverter;
import com.belsatro.recorder.mobile.utils.FolderEntityConverter;
import com.belsatro.recorder.mobile.utils.LocatorStrategyConverter;
import com.belsatro.recorder.mobile.utils.MobileDevicePlatformConverter;
import com.belsatro.recorder.util.ParameterTypeConverter;
import com.kms.katalon.composer.components.impl.tree.FolderTreeEntity;
import com.kms.katalon.composer.components.impl.tree.TestCaseTreeEntity;
import com.kms.katalon.composer.components.impl.tree.WebElementTreeEntity;
import com.kms.katalon.composer.components.tree.ITreeEntity;
import com.kms.katalon.composer.explorer.parts.ExplorerPart;
import com.kms.katalon.composer.mobile.objectspy.dialog.AddElementToObjectRepositoryDialogV2;
import com.kms.katalon.composer.mobile.objectspy.dialog.SaveTestCaseDialog;
import com.kms.katalon.composer.mobile.objectspy.element.CapturedMobileElementConverterV2;
import com.kms.katalon.composer.mobile.objectspy.element.impl.CapturedMobileElement;
import com.kms.katalon.composer.mobile.objectspy.util.MobileElementHelper;
import com.kms.katalon.composer.project.handlers.SettingHandler;
import com.kms.katalon.composer.testcase.exceptions.GroovyParsingException;
import com.kms.katalon.composer.testcase.groovy.ast.ScriptNodeWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.parser.GroovyWrapperParser;
import com.kms.katalon.composer.testcase.groovy.ast.statements.BlockStatementWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.statements.ExpressionStatementWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.statements.StatementWrapper;
import com.kms.katalon.composer.testcase.handlers.OpenTestCaseHandler;
import com.kms.katalon.composer.testcase.model.TestCaseTreeTableInput;
import com.kms.katalon.composer.testcase.parts.TestCaseCompositePart;
import com.kms.katalon.composer.testcase.parts.TestCasePart;
import com.kms.katalon.controller.FolderController;
import com.kms.katalon.controller.ObjectRepositoryController;
import com.kms.katalon.controller.ProjectController;
import com.kms.katalon.controller.TestCaseController;
import com.kms.katalon.core.appium.driver.AppiumDriverManager;
import com.kms.katalon.core.configuration.RunConfiguration;
import com.kms.katalon.core.enums.mobile.LocatorStrategy;
import com.kms.katalon.core.exception.StepFailedException;
import com.kms.katalon.core.logging.model.TestStatus;
import com.kms.katalon.core.mobile.common.FindElementsResult;
import com.kms.katalon.core.mobile.driver.MobileDriverType;
import com.kms.katalon.core.mobile.helper.MobileCommonHelper;
import com.kms.katalon.core.mobile.helper.MobileScreenCaptor;
import com.kms.katalon.core.mobile.keyword.MobileBuiltInKeywords;
import com.kms.katalon.core.mobile.keyword.internal.MobileDriverFactory;
import com.kms.katalon.core.mobile.keyword.internal.MobileLocatorFinder;
import com.kms.katalon.core.model.MobileDisplayObjectTreeOption;
import com.kms.katalon.core.setting.PropertySettingStoreUtil;
import com.kms.katalon.core.testobject.MobileTestObject;
import com.kms.katalon.core.testobject.TestObject;
import com.kms.katalon.core.util.internal.JsonUtil;
import com.kms.katalon.entity.constants.TestCaseSource;
import com.kms.katalon.entity.folder.FolderEntity;
import com.kms.katalon.entity.project.ProjectEntity;
import com.kms.katalon.entity.repository.MobileElementEntity;
import com.kms.katalon.entity.testcase.TestCaseEntity;
import com.kms.katalon.entity.variable.VariableEntity;
import com.kms.katalon.execution.addon.ExecutionBundleActivator;
import com.kms.katalon.execution.launcher.RecordingScriptLauncher;
import com.kms.katalon.execution.launcher.listener.LogListener;
import com.kms.katalon.execution.launcher.manager.LauncherManager;
import com.kms.katalon.execution.launcher.result.ILauncherResult;
import com.kms.katalon.execution.logging.RecordingOutputStreamHandler;
import com.kms.katalon.execution.setting.MobileSettingStore;
import com.kms.katalon.execution.util.ExecutionProfileStore;
import com.kms.katalon.testcloud.core.model.exception.TestCloudException;
import com.kms.katalon.testcloud.service.TestCloudProvider;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;

import jakarta.inject.Inject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.e4.core.di.annotations.Creatable;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MCompositePart;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.openqa.selenium.By;
import org.openqa.selenium.Capabilities;
import org.openqa.selenium.Keys;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Creatable
public class MobileRecorderManager implements IMobileRecorderManager {
    private Logger logger = LoggerFactory.getLogger(MobileRecorderManager.class);
    
    public final String MOBILE_DRIVER_PROPERTY = "Mobile";
    /**
     * Selects the remote driver group, both under execution.drivers.system in the settings map
     * built by a provider and in RunConfiguration's driver preference and system property lookups
     * used for the desired-capabilities fallback.
     */
    public final String REMOTE_DRIVER_PROPERTY = "Remote";
    public final String EXISTING_DRIVER_PROPERTY = "Existing";
    
    /**
     * Passed as Eclipse job names, which the platform shows in its progress UI while the recorder
     * works.
     */
    public final String START_APPIUM_SERVER_JOB_NAME = "Starting Appium Server";
    public final String START_APPLICATION_JOB_NAME = "Starting application";
    public final String CLOSE_APPLICATION_JOB_NAME = "Closing application";
    public final String GET_CONTEXTS_JOB_NAME = "Getting the application context";
    public final String EXECUTE_ACTION_JOB_NAME = "Executing action";
    public final String SETUP_EXECUTION_SETTINGS_JOB_NAME = "Setup execution settings";
    
    public final String CUSTOM_EXECUTION_CONFIG_ROOT_FOLDER_RELATIVE_PATH = PropertySettingStoreUtil.EXTERNAL_SETTING_ROOT_FOLDER_NAME
            + File.separator + "execution";
    
    /**
     * The driver reports the screen size under the prefixed key "appium:deviceScreenSize"; the
     * new-command timeout is read with its bare key.
     */
    private final String APPIUM_PREFIX = "appium:";
    private final String DEVICE_SCREEN_SIZE_KEY = "deviceScreenSize";
    private final String NEW_COMMAND_TIMEOUT_KEY = "newCommandTimeout";
    
    /**
     * Written by runRecordingAsync and read from the launcher callback and from
     * stopRunningStepsAsync on other threads; volatile makes the latest launcher visible to those
     * readers.
     */
    private volatile RecordingScriptLauncher runSelectedStepsLauncher;
    
    /**
     * Cleared when a playback starts and set by stopRunningStepsAsync; the console handler checks
     * it so that log lines arriving after a stop are not forwarded to the UI.
     */
    private final AtomicBoolean playbackStopped = new AtomicBoolean(false);
    
    /**
     * Maps a MobileProvider to its implementation; the start methods cast the result to the
     * concrete provider class of the enum value they pass.
     */
    @Inject
    private IMobileProviderFactory providerFactory;

    @Inject
    private IMobileRecorderPreferences preferences;
    
    @Inject
    private IEventBroker eventBroker;
    
    @Inject
    IKeywordDefinitionProvider keywordDefinitionProvider;
    
    /**
     * Runs playback requests and can stop them; stopRunningStepsAsync calls stop on it before it
     * touches the launcher.
     */
    @Inject
    private IRecorderExecutionController recorderExecutionController;
    
    @Inject
    private IVariableService variableService;
    
    @Inject
    private ITestCaseService testCaseService;
    
    /**
     * Runs the preparation phase of runSteps, one request at a time in arrival order; the thread
     * is a daemon, so a pending preparation does not keep the JVM alive at exit.
     */
    private final Executor recordingExecutor = Executors
            .newSingleThreadExecutor(r -> {
                Thread t = new Thread(r);
                t.setName("RecordingExecutorThread");
                t.setDaemon(true);
                return t;
            });

    /**
     * Turns a script AST back into Groovy source: the parser writes the text into the
     * StringBuilder, which is then returned.
     */
    private String buildGroovyScript(ScriptNodeWrapper nodeWrapper) {
        StringBuilder sb = new StringBuilder();
        new GroovyWrapperParser(sb).parseGroovyAstIntoScript(nodeWrapper);
        return sb.toString();
    }

    /**
     * Builds a script AST with one expression statement per step, in step order, under the default
     * imports plus Keys, so generated steps that refer to Keys resolve. A step whose generation
     * throws, including a result that is not an ExpressionStatementWrapper, is logged and left
     * out. For example, with three steps where the second fails, the block holds two statements.
     */
    private ScriptNodeWrapper buildScriptNode(List<IStep> steps) {
        ScriptNodeWrapper scriptNodeWrapper = new ScriptNodeWrapper();

        scriptNodeWrapper.addDefaultImports();
        scriptNodeWrapper.addImport(Keys.class);

        BlockStatementWrapper block = scriptNodeWrapper.getBlock();

        for (IStep step : steps) {
            try {
                ExpressionStatementWrapper expr = (ExpressionStatementWrapper) testCaseService.generateTestStep(step,
                        scriptNodeWrapper);

                // A disabled step stays in the script in its disabled form, so it keeps its place
                // but does not run.
                if (step.isDisabled()) {
                    expr.disable();
                }

                block.addChild(expr);
            } catch (Exception e) {
                logger.error("Failed to generate step: " + e.getMessage(), e);
            }
        }

        return scriptNodeWrapper;
    }
    
    /**
     * Reads the current screen hierarchy as XML. Android returns the driver's page source as it
     * is. iOS returns either the full source or a "mobile: source" XML with the visible attribute
     * left out, depending on the stored tree option, and then removes the AppiumAUT wrapper. Any
     * other driver type leaves the string empty and ends in PageSourceCaptureFailedException.
     */
    @Override
    public CompletableFuture<String> captureDevicePageSourceAsync() {
        CompletableFuture<String> future = new CompletableFuture<>();
        
        // A new single-thread pool is created per call; it ends once its one task is done.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.submit(() -> {
            try {
                AppiumDriver driver = null;
                try {
                    // MobileDriverFactory signals a missing session with StepFailedException; it
                    // is mapped to the recorder's own exception so callers can tell "no session
                    // yet" apart from capture failures.
                    driver = MobileDriverFactory.getDriver();
                } catch (StepFailedException e) {
                    throw new DriverNotInitializedException();
                }
                String pageSource = StringUtils.EMPTY;
                if (driver instanceof AndroidDriver) {
                    pageSource = driver.getPageSource();
                } else if (driver instanceof IOSDriver) {
                    MobileSettingStore store = MobileSettingStore.getStore();
                    MobileDisplayObjectTreeOption option = store.getDefaultMobileDisplayObjectTreeOption();
                    // The Full option takes the driver's plain page source; any other option asks
                    // XCUITest for a lighter XML source.
                    if (option == MobileDisplayObjectTreeOption.Full) {
                        pageSource = driver.getPageSource();
                    } else {
                        HashMap<String, String> sourceOptions = new HashMap<>();
                        sourceOptions.put("format", "xml");
                        sourceOptions.put("excludedAttributes", "visible");
                        pageSource = driver.executeScript("mobile: source", sourceOptions).toString();
                    }
                    // removeAppiumAUT can throw XMLStreamException on malformed XML; the catch
                    // below turns that into an exceptional completion.
                    pageSource = removeAppiumAUT(pageSource);
                }
                // Covers both an empty reply and a driver that is neither Android nor iOS.
                if (StringUtils.isEmpty(pageSource)) {
                    throw new PageSourceCaptureFailedException();
                }
                future.complete(pageSource);
            } catch (Exception e) {
                // Every failure, including DriverNotInitializedException, reaches the caller
                // through the future; otherwise it would be lost in the Future that submit
                // returns.
                future.completeExceptionally(e);
            }
        });
        // shutdown lets the queued task run to the end and then lets the pool's thread exit; it
        // does not cancel the task.
        executor.shutdown();
        
        return future;
    }
    
    /**
     * Reports screen width, height and scale. The size comes first from the
     * "appium:deviceScreenSize" capability, formatted WIDTHxHEIGHT, and otherwise from the pixel
     * size of a screenshot. The scale stays 1 except on iOS, where it comes from "mobile:
     * deviceScreenInfo". For example, "1080x2400" on Android gives 1080, 2400, 1.0, with no
     * screenshot taken.
     */
    @Override
    public CompletableFuture<MobileDeviceScreenInfo> captureDeviceScreenInfoAsync() {
        CompletableFuture<MobileDeviceScreenInfo> future = new CompletableFuture<>();
        
        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.submit(() -> {
            try {
                AppiumDriver driver = null;
                try {
                    driver = MobileDriverFactory.getDriver();
                } catch (StepFailedException e) {
                    throw new DriverNotInitializedException();
                }
                
                int screenWidth = 0;
                int screenHeight = 0;
                
                // Try to get dimensions from capabilities first
                Capabilities capabilities = driver.getCapabilities();
                String deviceScreenSize = (String) capabilities.getCapability(APPIUM_PREFIX + DEVICE_SCREEN_SIZE_KEY);
                
                if (!StringUtils.isEmpty(deviceScreenSize)) {
                    // split drops trailing empty parts, so "1080x" yields one part and is ignored;
                    // "1080x2400" yields two. A part that is not a number leaves its value at 0.
                    String[] parts = deviceScreenSize.split("x");
                    if (parts.length == 2) {
                        try {
                            screenWidth = Integer.parseInt(parts[0]);
                        } catch (NumberFormatException ex) {
                        }
                        try {
                            screenHeight = Integer.parseInt(parts[1]);
                        } catch (NumberFormatException ex) {
                        }
                    }
                }
                
                // Fallback to screenshot dimensions if capability is missing or invalid
                if (screenWidth == 0 || screenHeight == 0) {
                    String screenshot = StringUtils.EMPTY;
                    try {
                        screenshot = driver.getScreenshotAs(OutputType.BASE64);
                    } catch (WebDriverException e) {
                        throw new ScreenshotCaptureFailedException();
                    }
                    // An empty screenshot leaves both values at 0. ImageIO.read returns null for
                    // bytes it cannot decode, and getWidth then throws, so the future completes
                    // exceptionally.
                    if (!StringUtils.isEmpty(screenshot)) {
                        byte[] decodedBytes = Base64.getDecoder().decode(screenshot);
                        BufferedImage image = ImageIO.read(new ByteArrayInputStream(decodedBytes));
                        screenWidth = image.getWidth();
                        screenHeight = image.getHeight();
                    }
                }
                
                // Get scale factor for iOS
                float scaleFactor = 1;
                if (driver instanceof IOSDriver) {
                    Object info = driver.executeScript("mobile: deviceScreenInfo");
                    if (info == null) {
                        throw new RecordingException("The raw data is null.");
                    }
                    // The script result arrives as untyped maps; serializing it to JSON and
                    // reading it back lets Jackson map it onto DeviceScreenInfo by field name.
                    ObjectMapper mapper = new ObjectMapper();
                    try {
                        String json = mapper.writeValueAsString(info);
                        DeviceScreenInfo screenInfo = mapper.readValue(json, DeviceScreenInfo.class);
                        scaleFactor = screenInfo.getScale();
                    } catch (JsonProcessingException e) {
                        throw new RecordingException("Failed to parse screen info", e);
                    }
                }
                
                MobileDeviceScreenInfo deviceScreenInfo = new MobileDeviceScreenInfo(screenWidth, screenHeight, scaleFactor);
                future.complete(deviceScreenInfo);
            } catch (Exception e) {
                future.completeExceptionally(e);
            }
        });
        executor.shutdown();
        
        return future;
    }
    
    /**
     * Returns the whole screen as a Base64 PNG string taken from the driver. A WebDriverException
     * during capture, a null result and an empty result all end in
     * ScreenshotCaptureFailedException.
     */
    @Override
    public CompletableFuture<String> captureDeviceScreenshotAsync() {
        CompletableFuture<String> future = new CompletableFuture<>();
        
        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.submit(() -> {
            try {
                AppiumDriver driver = null;
                try {
                    driver = MobileDriverFactory.getDriver();
                } catch (StepFailedException e) {
                    throw new DriverNotInitializedException();
                }
                
                if (!(driver instanceof TakesScreenshot)) {
                    throw new UnsupportedScreenshotException();
                }
                
                String screenshot = StringUtils.EMPTY;
                try {
                    screenshot = driver.getScreenshotAs(OutputType.BASE64);
                } catch (WebDriverException e) {
                    throw new ScreenshotCaptureFailedException();
                }
                
                if (screenshot == null || screenshot.isEmpty()) {
                    throw new ScreenshotCaptureFailedException();
                }
                
                future.complete(screenshot);
            } catch (Exception e) {
                future.completeExceptionally(e);
            }
        });
        executor.shutdown();
        
        return future;
    }
    
    /**
     * Captures one element as an image and returns it as a Base64-encoded PNG. It runs on the
     * common ForkJoin pool through supplyAsync, so the exceptions thrown here reach the caller
     * wrapped in CompletionException. They must therefore be unchecked, which holds for
     * DriverNotInitializedException and RecordingException.
     */
    @Override
    public CompletableFuture<String> captureElementScreenshot(WebElement element) {
        return CompletableFuture.supplyAsync(() -> {
            AppiumDriver driver;
            try {
                driver = MobileDriverFactory.getDriver();
            } catch (StepFailedException e) {
                throw new DriverNotInitializedException();
            }
            
            BufferedImage bufferedImage;
            try {
                bufferedImage = MobileScreenCaptor.takeElementScreenshot(driver, element, new ArrayList<>(), Color.white);
            } catch (Exception e) {
                throw new RecordingException("Failed to capture element screenshot", e);
            }
            
            // The image is encoded to PNG bytes in memory and then to Base64. Any failure,
            // including a null image, is reported as a conversion failure.
            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                ImageIO.write(bufferedImage, "png", outputStream);
                byte[] imageBytes = outputStream.toByteArray();
                return Base64.getEncoder().encodeToString(imageBytes);
            } catch (Exception e) {
                throw new RecordingException("Failed to convert image to Base64", e);
            }
        });
    }
    
    /**
     * Stops all recorder work: it cancels every job of the recorder family that is waiting,
     * sleeping or running, waits a bounded time for them to end, and then closes the Appium
     * driver.
     */
    @Override
    public CompletableFuture<Void> cleanupAsync() {
        return CompletableFuture.runAsync(() -> {
            Job[] jobs = Job.getJobManager().find(MobileRecorderJob.FAMILY);
            for (Job job : jobs) {
                int state = job.getState();
                // Job.NONE means the job is neither scheduled nor running, so there is nothing to
                // cancel. Cancelling a running job only flags its monitor, and the job has to
                // notice that flag itself.
                if (state != Job.NONE) {   
                    job.cancel();
                }
            }
            // join on a separate thread and wait at most 5 seconds so that cleanup cannot block forever
            Thread joinThread = new Thread(() -> {
                try {
                    Job.getJobManager().join(MobileRecorderJob.FAMILY, null);
                } catch (InterruptedException | OperationCanceledException e) {
                    // The helper thread only restores its interrupt flag and ends; it is a daemon,
                    // so an unfinished join does not keep the JVM alive.
                    Thread.currentThread().interrupt();
                }
            }, "mobile-recorder-cleanup-join");
            joinThread.setDaemon(true);
            joinThread.start();
            try {
                // Waits at most 5000 ms. If the jobs are still running after that, cleanup goes on
                // anyway.
                joinThread.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The driver is closed whether or not the jobs finished within the wait.
            AppiumDriverManager.closeDriver();
        });
    }
    
    /**
     * Runs one recorded action against the device on a job and completes with the step, the
     * captured objects among the arguments and the keyword's return value. The step is changed in
     * place: it gets the keyword definition found for the action. Captured-object arguments are
     * run as XPath copies, so the originals keep their own locator type for the recorded step.
     */
    @Override
    public CompletableFuture<IMobileActionResult> executeActionAsync(IMobileActionRequest request) {
        CompletableFuture<IMobileActionResult> future = new CompletableFuture<>();
        MobileAction action = request.getAction();
        IStep step = request.getStep();
        
        // The overload is chosen by the action's method name and by the number of arguments on the
        // step. For example, a step with two arguments selects the two-parameter definition of
        // that keyword.
        IKeywordDefinition keywordDefinition = keywordDefinitionProvider.lookup(
                KeywordPlatform.MOBILE,
                action.getMethodName(),
                step.getArguments().size());
        
        step.setKeywordDefinition(keywordDefinition);
        
        List<Object> arguments = request.getArguments();
        // These are the original objects, not the XPath copies, and they are what the result
        // reports back.
        List<ICapturedObject> capturedObjects = arguments.stream().filter(obj -> obj instanceof ICapturedObject).map(obj -> (ICapturedObject)obj).toList();
        
        List<Object> executionArguments = arguments.stream()
                .map(arg -> {
                    if (arg instanceof MobileCapturedObject) {
                        // make a copy of the arg
                        ICapturedObject clone = copyCapturedObject((MobileCapturedObject)arg);
                        // execute the copy with the XPath locator
                        clone.setLocatorType(LocatorType.XPATH);
                        return clone;
                    }
                    return arg;
                })
                .toList();
        
        MobileRecorderJob executeActionJob = new MobileRecorderJob(EXECUTE_ACTION_JOB_NAME) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // Checked before and after the blocking device call, so a job cancelled in either
                // phase does not complete the future with a result.
                if (checkCancelled(monitor, future)) return Status.CANCEL_STATUS;
                
                Object value = null;
                try {
                    value = executeStep(step, executionArguments);
                } catch (RecordingException e) {
                    logger.error("Failed to execute action.");
                    future.completeExceptionally(e);
                    // Failures return a CANCEL status rather than ERROR, after the future has
                    // already been completed with the cause.
                    return new Status(IStatus.CANCEL, "com.belsatro.recorder.mobile", "Failed to execute action.", e);
                }
                logger.trace("Execute action successfully.");
                
                if (checkCancelled(monitor, future)) return Status.CANCEL_STATUS;
                
                future.complete(new MobileActionResult(step, capturedObjects, value));
                return Status.OK_STATUS;
            }
        };
        executeActionJob.guardFuture(future);
        executeActionJob.schedule();
        
        return future;
    }
    
    /**
     * Resolves the step's keyword to a public static method of MobileBuiltInKeywords, turns each
     * captured object into a MobileTestObject, and invokes the method with those arguments in
     * order. A keyword that is not on the MOBILE platform yields no method and is rejected here.
     * An exception thrown by the keyword itself arrives as InvocationTargetException and is
     * wrapped with the method name and the arguments.
     */
    private Object executeStep(IStep step, List<Object> arguments) throws RecordingException {
        Method method = getKeywordMethod(step);
        if (method == null) {
            throw new RecordingException("No method found for step: " + step);
        }
        
        List<Object> convertedArguments = arguments.stream().map(arg -> {
            if (arg instanceof ICapturedObject) {
                return CapturedObjectConverter.toMobileTestObject((ICapturedObject)arg);
            }
            return arg;
        }).collect(Collectors.toList());
        
        // collect never returns null, so an empty list gives an empty array and a zero-parameter
        // keyword such as getContexts is called with no arguments.
        Object[] args = convertedArguments != null && !convertedArguments.isEmpty() ? convertedArguments.toArray() : new Object[] {};
        try {
            // The receiver is null because the keyword methods are static; the arguments must
            // match the looked-up parameter types in count and order, or invoke throws
            // IllegalArgumentException.
            return method.invoke(null, args);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            throw new RecordingException("Failed to execute the method: " + method.getName() + " with args " + Arrays.toString(args), e);
        } 
    }
    
    @Override
    public CompletableFuture<List<WebElement>> findElementsByDefaultLocatorAsync(ICapturedObject object) {
        return CompletableFuture.supplyAsync(() -> {
            AppiumDriver driver;
            try {
                driver = MobileDriverFactory.getDriver();
            } catch (StepFailedException e) {
                throw new DriverNotInitializedException();
            }
            MobileTestObject testObject = CapturedObjectConverter.toMobileTestObject(object);
            
            try {
                FindElementsResult findElementResult = MobileCommonHelper.findElementsByDefaultLocator(driver, testObject, 1);
                return findElementResult.getElements();
            } catch (Exception e) {
                throw new CompletionException(e);
            }
        });
    }
    
    @Override
    public CompletableFuture<List<WebElement>> findElementsByLocatorTypeAsync(ICapturedObject object, LocatorType locatorType) {
        return CompletableFuture.supplyAsync(() -> {
            AppiumDriver driver;
            try {
                driver = MobileDriverFactory.getDriver();
            } catch (StepFailedException e) {
                throw new DriverNotInitializedException();
            }
            MobileTestObject testObject = CapturedObjectConverter.toMobileTestObject(object);
            LocatorStrategy locatorStrategy = LocatorStrategyConverter.toStrategy(locatorType);
            
            try {
                FindElementsResult findElementResult = MobileCommonHelper.findElementsByLocatorStrategy(driver, testObject, 1, locatorStrategy);
                return findElementResult.getElements();
            } catch (Exception e) {
                throw new CompletionException(e);
            }
        });
    }

    /**
     * The step builders attach the keyword definition found by name and parameter count; a count
     * that matches no definition leaves the lookup's result, whatever it is, on the step.
     */
    private IStep generateCloseApplicationStep() {
        IStep step = new KeywordStep();
        step.setKeywordDefinition(keywordDefinitionProvider.lookup(KeywordPlatform.MOBILE, "closeApplication", 0));
        return step;
    }

    private IStep generateGetContextsStep() {
        IStep step = new KeywordStep();
        step.setKeywordDefinition(keywordDefinitionProvider.lookup(KeywordPlatform.MOBILE, "getContexts", 0));
        return step;
    }
    
    /**
     * The step holds the path and true, matching the two-parameter startApplication. Callers build
     * a separate, equal argument list for execution, and the step itself goes into the start
     * response.
     */
    private IStep generateStartApplicationStep(String applicationPath) {
        IStep step = new KeywordStep();
        step.setKeywordDefinition(keywordDefinitionProvider.lookup(KeywordPlatform.MOBILE, "startApplication", 2));
        step.setArguments(List.of(applicationPath, true));
        return step;
    }
    
    private IStep generateStartExistingApplicationStep(String applicationId) {
        IStep step = new KeywordStep();
        step.setKeywordDefinition(keywordDefinitionProvider.lookup(KeywordPlatform.MOBILE, "startExistingApplication", 1));
        step.setArguments(List.of(applicationId));
        return step;
    }
    
    /**
     * Needs a live driver. runSteps uses this id both to name the temp folder and to let playback
     * attach to the same session.
     */
    private String getAppiumExistingSessionId() throws DriverNotInitializedException {
        AppiumDriver driver = null;
        try {
            driver = MobileDriverFactory.getDriver();
        } catch (StepFailedException e) {
            throw new DriverNotInitializedException();
        }
        return driver.getSessionId().toString();
    }
    
    /**
     * A remote WebDriver URL from the current settings wins. When it is empty, as in local
     * recording, the URL of the Appium server managed by AppiumDriverManager is used.
     */
    private String getAppiumServerUrl() {
        String serverUrl = MobileDriverFactory.getRemoteWebDriverServerUrl();
        if (StringUtils.isEmpty(serverUrl)) {
            serverUrl = AppiumDriverManager.getAppiumServerUrl();
        }
        return serverUrl;
    }
    
    @Override
    public CompletableFuture<List<String>> getApplicationContextsAsync() {
        CompletableFuture<List<String>> future = new CompletableFuture<>();
        
        IStep step = generateGetContextsStep();
        List<Object> executionArguments = new ArrayList<>();
        
        MobileRecorderJob job = new MobileRecorderJob(GET_CONTEXTS_JOB_NAME) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                if (checkCancelled(monitor, future)) return Status.CANCEL_STATUS;
                
                List<String> contexts = new ArrayList<>();
                
                try {
                    contexts = (List<String>)executeStep(step, executionArguments);
                } catch (RecordingException e) {
                    logger.error("Failed to get contexts.");
                    future.completeExceptionally(e);
                    return new Status(IStatus.CANCEL, "com.belsatro.recorder.mobile", "Failed to get contexts.", e);
                }
                logger.trace("Get contexts successfully.");
                
                if (checkCancelled(monitor, future)) return Status.CANCEL_STATUS;
                
                future.complete(contexts);
                return Status.OK_STATUS;
            }
        };
        job.guardFuture(future);
        job.schedule();
        
        return future;
    }
    
    @Override
    public CompletableFuture<List<IMobileApplication>> getApplicationsAsync(MobileProvider provider, MobileDevicePlatform platform) {
        return CompletableFuture.supplyAsync(() -> {
           List<IMobileApplication> applications = new ArrayList<>();
           IMobileProvider mobileDeviceProvider = providerFactory.getProvider(provider);
           if (mobileDeviceProvider != null) {
               applications.addAll(mobileDeviceProvider.getApplications(platform));
           }
           return applications;
        });
    }
    
    @Override
    public CompletableFuture<List<IMobileDevice>> getDevicesAsync(MobileProvider provider, MobileDevicePlatform platform) {
        return CompletableFuture.supplyAsync(() -> {
            List<IMobileDevice> devices = new ArrayList<>();
            IMobileProvider mobileDeviceProvider = providerFactory.getProvider(provider);
            if (mobileDeviceProvider != null) {
                devices.addAll(mobileDeviceProvider.getDevices(platform));
            }
            return devices;
        });
    }

    /**
     * Builds the Java signature from the definition's SingleParameter entries in order, mapping
     * each declared type through ParameterTypeConverter, and asks reflection for a public method
     * of MobileBuiltInKeywords with that name. Other parameter kinds do not take part in the
     * signature. A definition whose platform is not MOBILE gives null rather than an exception.
     */
    private Method getKeywordMethod(IStep action) throws RecordingException {
        IKeywordDefinition keywordDefinition = action.getKeywordDefinition();
        IKeywordRef keywordRef = keywordDefinition.getKeywordRef();
        List<IParameter> parameters = keywordDefinition.getParameters();
        List<SingleParameter> singles = parameters.stream().filter(p -> p instanceof SingleParameter)
                .map(p -> (SingleParameter) p).collect(Collectors.toList());

        if (KeywordPlatform.MOBILE.equals(keywordRef.getPlatform())) {
            Class<?>[] paramTypes;
            if (singles.isEmpty()) {
                paramTypes = new Class[0];
            } else {
                paramTypes = singles.stream().map(p -> ParameterTypeConverter.toClass(p.getType()))
                        .toArray(i -> new Class[i]);
            }

            try {
                return MobileBuiltInKeywords.class.getMethod(keywordRef.getName(), paramTypes);
            } catch (NoSuchMethodException | SecurityException e) {
                throw new RecordingException("Cannot find keyword method: " + keywordRef.getName() + " with params "
                        + Arrays.toString(paramTypes), e);
            }
        }
        return null;
    }
    
    @Override
    public CompletableFuture<List<IKeywordDefinition>> getMobileKeywordDefinitionsAsync() {
        return CompletableFuture.supplyAsync(() -> {
            List<IKeywordDefinition> keywords = new ArrayList<>();
            keywords.addAll(keywordDefinitionProvider.getKeywordDefinitions(KeywordPlatform.MOBILE));
            keywords.addAll(keywordDefinitionProvider.getCustomKeywordDefinitions());
            // remove duplicate keywords by name and platform
            List<IKeywordDefinition> filteredKeywords = keywords.stream().collect(Collectors.toMap(
                    // key is <name>#<platform>
                    def -> {
                        IKeywordRef ref = def.getKeywordRef();
                        return ref.getName() + "#" + ref.getPlatform();
                    },
                    Function.identity(),
                    // keep the one with fewer args
                    (a, b) -> a.getParameters().size() <= b.getParameters().size() ? a : b,
                    LinkedHashMap::new)).values().stream().toList();
            return filteredKeywords;
        });
    }
    
    @Override
    public int getNewCommandTimeout() throws RecordingException {
        AppiumDriver driver = null;
        try {
            driver = MobileDriverFactory.getDriver();
        } catch (StepFailedException e) {
            throw new DriverNotInitializedException();
        }
        driver.manage().timeouts(); 

        Capabilities capabilities = driver.getCapabilities();
        
        Object timeoutObj = capabilities.getCapability(NEW_COMMAND_TIMEOUT_KEY);
        if (timeoutObj == null) {
            return 0;
        }
        
        if (timeoutObj instanceof Number) {
            return ((Number) timeoutObj).intValue();
        }
        
        try {
            return Integer.parseInt(timeoutObj.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    
    @Override
    public CompletableFuture<List<MobileProvider>> getSupportedProvidersAsync() {
        return CompletableFuture.supplyAsync(() -> providerFactory.getSupportedProviders());
    }
    
    /**
     * For a new test case it creates and saves one in the folder right away. For append and
     * overwrite it looks up an existing one by the display id "<folder display id>/<name>", so the
     * folder and the name must match exactly. A lookup that finds nothing leads saveTestCase to
     * return null.
     */
    private TestCaseEntity getTestCase(String testCaseName, FolderEntity testCaseFolder,
            SaveTestCaseDialog.ExportTestCaseOption exportOption) throws Exception {
        switch (exportOption) {
        case EXPORT_TO_NEW_TEST_CASE: {
            TestCaseEntity testCaseEntity = TestCaseController.getInstance()
                    .newTestCaseWithoutSave(testCaseFolder, testCaseName);
            return TestCaseController.getInstance().saveNewTestCase(testCaseEntity);
        }
        case APPEND_TO_TEST_CASE:
        case OVERWRITE_TEST_CASE: {
            return TestCaseController.getInstance()
                    .getTestCaseByDisplayId(testCaseFolder.getIdForDisplay() + '/' + testCaseName);
        }
        }
        return null;
    }
    
    /**
     * Returns the position of the first TEST_OBJECT parameter, or -1. It also returns -1 when the
     * step has no definition or parameters, or when the argument count differs from the parameter
     * count. For example, parameters [TEST_OBJECT, TEXT] with two arguments give 0.
     */
    private int getTestObjectIndex(IStep step) {
        IKeywordDefinition keywordDefinition = step.getKeywordDefinition();
        if (keywordDefinition == null || keywordDefinition.getParameters() == null) {
            return -1;
        }

        List<IParameter> parameters = keywordDefinition.getParameters();
        List<Object> arguments = step.getArguments();
        if (arguments == null || parameters.size() != arguments.size()) {
            return -1;
        }

        for (int i = 0; i < parameters.size(); i++) {
            IParameter param = parameters.get(i);
            if (param instanceof SingleParameter
                    && ParameterType.TEST_OBJECT.equals(((SingleParameter) param).getType())) {
                return i;
            }
        }
        return -1;
    }
    
    @Override
    public void heartbeat() throws RecordingException {
        AppiumDriver driver = null;
        try {
            driver = MobileDriverFactory.getDriver();
        } catch (StepFailedException e) {
            throw new DriverNotInitializedException();
        }
        driver.findElement(By.xpath("/*")); // find the root element to keep the session alive
    }
    
    @Override
    public MobileRecorderConfiguration loadConfiguration() throws RecorderPreferencesException {
        return preferences.loadConfiguration();
    }
    
    @Override
    public void openCustomCapabilitySetting() {
        // Opens the preferences page by its fixed id, which must match a page registered in the
        // workbench for the call to show anything.
        SettingHandler.getInstance().openSettingsPage("com.belsatro.composer.capability.settings.default.6");
    }
    
    @Override
    public void openRemoteCapabilitySetting() {
        SettingHandler.getInstance().openSettingsPage("com.belsatro.composer.capability.settings.default.4");
    }
    
    @Override
    public SaveTestCaseDialog.ExportTestCaseSelectionResult openSaveTestCaseDialog() throws RecordingException {
       SaveTestCaseDialog saveTestCaseDialog = new SaveTestCaseDialog(getActiveShell());
       if (saveTestCaseDialog.open() != Dialog.OK) {
           throw new SaveTestCaseDialogCancelledException();
       }
       return saveTestCaseDialog.getResult();
    }
    
    @Override
    public AddElementToObjectRepositoryDialogV2.AddToObjectRepositoryDialogResult openSaveTestObjectDialog(List<ICapturedObject> objects) throws RecordingException {
        if(objects.isEmpty()) {
            ProjectEntity projectEntity = ProjectController.getInstance().getCurrentProject();
            FolderEntity rootFolderEntity = null;
            try {
                rootFolderEntity = FolderController.getInstance()
                        .getObjectRepositoryRoot(projectEntity);
            } catch (Exception ex) {
            }
            return new AddElementToObjectRepositoryDialogV2.AddToObjectRepositoryDialogResult(true, new ArrayList<>(),
                    new FolderTreeEntity(rootFolderEntity, null),
                    AddElementToObjectRepositoryDialogV2.ConflictOptions.CREATE_NEW_OBJECT, 0);
            
        } else {
            // Otherwise the captured objects become dialog elements, and cancelling the dialog
            // raises SaveTestObjectDialogCancelledException.
            List<CapturedMobileElement> mobileElements = objects.stream().map(o -> CapturedObjectConverter.toCapturedMobileElement(o)).collect(Collectors.toList());
            AddElementToObjectRepositoryDialogV2 objectRepositoryDialog = new AddElementToObjectRepositoryDialogV2(getActiveShell(), mobileElements, true);
            if (objectRepositoryDialog.open() != Dialog.OK) {
                throw new SaveTestObjectDialogCancelledException();
            }
            return objectRepositoryDialog.getDialogResult();
        }
    }
    
    @Override
    public CompletableFuture<ICapturedObject> resetLocatorAsync(ICapturedObject object, LocatorType locatorType) {
        return CompletableFuture.supplyAsync(() -> {
           if (LocatorType.ATTRIBUTES.equals(locatorType)) {
               List<ICapturedObjectAttribute> attributes = object.getAttributes();
               for (ICapturedObjectAttribute attribute : attributes) {
                   attribute.setEnabled(MobileCapturedObject.STABLE_ATTRIBUTES.contains(attribute.getName()));
               }
           }
           
           MobileTestObject testObject = CapturedObjectConverter.toMobileTestObject(object);
           LocatorStrategy locatorStrategy = LocatorStrategyConverter.toStrategy(locatorType);
           String locator = MobileLocatorFinder.findLocator(testObject, locatorStrategy);
           object.addLocator(locatorType, locator);
           
           return object;
        });
    }

/**
 * Starts playback of a generated script through the execution controller. It reuses the recording
 * session through driverName, sessionId and remoteServerUrl, and bridges console output to the UI
 * while it runs. The returned future carries the mapped test status or the execution's failure.
 */
private CompletableFuture<TestStatus.TestStatusValue> executeRecorderPlayback(
            String script, List<VariableEntity> variableEntities,
            String driverName, String sessionId, String remoteServerUrl,
            String capturedObjectsFilePath) {
        CompletableFuture<TestStatus.TestStatusValue> future = new CompletableFuture<>();
        
        // Reset the stop flag at the start of new playback
        playbackStopped.set(false);

        try {
            // The request takes the currently open project and the selected execution profile at
            // the moment of the call, not when it runs.
            RecordPlaybackRequest request = RecordPlaybackRequest.builder()
                    .project(ProjectController.getInstance().getCurrentProject())
                    .executionProfile(ExecutionProfileStore.getInstance().getSelectedProfile())
                    .script(script)
                    .variables(variableEntities)
                    .driverName(driverName)
                    .sessionId(sessionId)
                    .remoteServerUrl(remoteServerUrl)
                    .capturedTestObjectsFilePath(capturedObjectsFilePath)
                    .build();
            
            IEventBroker localEventBroker = ExecutionBundleActivator.getInstance().getEventBroker();
            
            // Only RecordedOutputLine payloads are forwarded, and empty lines are dropped. Error
            // output goes to the err topic and all other output to the out topic.
            EventHandler consoleLogHandler = event -> {
                // Check if playback was stopped before processing the event
                if (playbackStopped.get()) {
                    return;
                }
                
                Object consoleLog = event.getProperty(IEventBroker.DATA);
                if (consoleLog instanceof RecordingOutputStreamHandler.RecordedOutputLine) {
                    RecordingOutputStreamHandler.RecordedOutputLine recordedLine = (RecordingOutputStreamHandler.RecordedOutputLine) consoleLog;
                    String logLine = recordedLine.getText();
                    if (logLine == null || logLine.isEmpty()) {
                        return;
                    }
                    
                    // Check the output type to determine which channel to use
                    if (recordedLine.getType() == RecordingOutputStreamHandler.OutputType.ERROR) {
                        eventBroker.post("recording/update/console/log/err", logLine);
                    } else {
                        eventBroker.post("recording/update/console/log/out", logLine);
                    }
                }
            };
            
            // Subscribed before execution starts, so the first lines of output are not missed.
            localEventBroker.subscribe("EXECUTION_V2/ON_CONSOLE_LOG_RECEIVED", consoleLogHandler);
            
            CompletableFuture<ExecutionTestResult> executionFuture = recorderExecutionController.executeAsync(request);
            
            executionFuture.whenComplete((result, throwable) -> {
                // Unsubscribed on both success and failure, so the handler of one playback does
                // not also receive the next playback's lines.
                localEventBroker.unsubscribe(consoleLogHandler);
                
                if (throwable != null) {
                    logger.error("Recorder playback failed", throwable);
                    future.completeExceptionally(throwable);
                } else {
                    logger.trace("Recorder playback finished with result: {}", result);
                    TestStatus.TestStatusValue statusValue = convertExecutionResultToStatusValue(result);
                    future.complete(statusValue);
                }
            });
            
        } catch (Exception e) {
            logger.error("Failed to execute recorder playback", e);
            future.completeExceptionally(e);
        }
        
        return future;
    }
    
    /**
     * Runs a configuration through a RecordingScriptLauncher registered with LauncherManager. The
     * launcher's completion callback completes the future with the first status of the launcher
     * result, and an empty result array makes it complete exceptionally through the catch. Its
     * output lines go to the same console topics as recorder playback.
     */
    private CompletableFuture<TestStatus.TestStatusValue> runRecordingAsync(MobileRecorderRunConfiguration runConfiguration) {
        CompletableFuture<TestStatus.TestStatusValue> future = new CompletableFuture<>();
        LauncherManager launcherManager = LauncherManager.getInstance();
        runSelectedStepsLauncher = new RecordingScriptLauncher(launcherManager, runConfiguration, 
                () -> {
                    try {
                        ILauncherResult result = runSelectedStepsLauncher.getResult();
                        TestStatus.TestStatusValue[] statusValues = result.getResultValues();
                        future.complete(statusValues[0]);
                    } catch (Exception e) {
                        future.completeExceptionally(e);
                    }
                },
                new LogListener() {
                    @Override
                    public void onErr(String line) {
                        eventBroker.post("recording/update/console/log/err", line);
                    }
                    @Override
                    public void onOut(String line) {
                        eventBroker.post("recording/update/console/log/out", line);
                    }
                });

        launcherManager.addLauncher(runSelectedStepsLauncher);
        
        return future;
    }
    
    /**
     * Maps each ExecutionTestResult to the TestStatusValue of the same name; null and any value
     * not listed map to FAILED.
     */
    private TestStatus.TestStatusValue convertExecutionResultToStatusValue(ExecutionTestResult result) {
        if (result == null) {
            return TestStatus.TestStatusValue.FAILED;
        }
        
        switch (result) {
            case SKIPPED:
                return TestStatus.TestStatusValue.SKIPPED;
            case NOT_RUN:
                return TestStatus.TestStatusValue.NOT_RUN;
            case ERROR:
                return TestStatus.TestStatusValue.ERROR;
            case INCOMPLETE:
                return TestStatus.TestStatusValue.INCOMPLETE;
            case PASSED:
                return TestStatus.TestStatusValue.PASSED;
            case FAILED:
                return TestStatus.TestStatusValue.FAILED;
            case WARNING:
                return TestStatus.TestStatusValue.WARNING;
            default:
                return TestStatus.TestStatusValue.FAILED;
        }
    }
    
    @Override
    public CompletableFuture<TestStatus.TestStatusValue> runSteps(MobileDevicePlatform mobileDevicePlatform, List<IStep> steps, List<ICapturedObject> capturedObjects, List<IVariable> variables) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                String sessionId = getAppiumExistingSessionId();
                
                // The folder is record/<sessionId> under the project temp dir, so files from
                // different sessions do not overwrite each other.
                File recordSessionFolder = new File(ProjectController.getInstance().getTempDir(),
                        "record" + File.separator + sessionId);
		        recordSessionFolder.mkdirs();
		        
		        File capturedObjectsFile = new File(recordSessionFolder, "captured_objects.json");
		        // With no captured objects, no file is written, but its path is still passed to
		        // playback.
		        writeCapturedObjectsToFile(capturedObjects, capturedObjectsFile);
                
                ScriptNodeWrapper scriptNodeWrapper = buildScriptNode(steps);
                String script = buildGroovyScript(scriptNodeWrapper);
                
                String appiumServerUrl = getAppiumServerUrl();
                MobileDriverType mobileDriverType = MobileDevicePlatformConverter.toMobileDriverType(mobileDevicePlatform);
                
                return executeRecorderPlayback(
                        script, 
                        new ArrayList<>(), 
                        mobileDriverType.toString(), 
                        sessionId, 
                        appiumServerUrl,
                        capturedObjectsFile.getAbsolutePath());
            } catch (DriverNotInitializedException e) {
                // A missing driver fails the outer future directly. Any other preparation error is
                // logged and returned as an already failed inner future, which thenCompose passes
                // on in the same way.
                throw new CompletionException(e);
            } catch (Exception e) {
                logger.error("Failed to prepare recorder execution", e);
                CompletableFuture<TestStatus.TestStatusValue> errorFuture = new CompletableFuture<>();
                errorFuture.completeExceptionally(e);
                return errorFuture;
            }
        }, recordingExecutor).thenCompose(f -> f);
    }
    
    
    @Override
    public void saveConfiguration(MobileRecorderConfiguration configuration) throws RecorderPreferencesException {
        preferences.saveConfiguration(configuration);
    }
    
    @Override
    public TestCaseEntity saveTestCase(MobileSaveTestCaseRequest saveTestCaseRequest) {
        List<CapturedMobileElement> capturedElements = saveTestCaseRequest.getCapturedElements();
        List<IStep> steps = saveTestCaseRequest.getSteps();
        List<IVariable> variables = saveTestCaseRequest.getVariables();
        
        if (!capturedElements.isEmpty()) {
            boolean isSelectAllTestObject = saveTestCaseRequest.isSelectAllTestObject();
            FolderEntity testObjectFolder = saveTestCaseRequest.getTestObjectFolder();
            FolderTreeEntity testObjectFolderTree = FolderEntityConverter.getFolderTree(testObjectFolder);
            AddElementToObjectRepositoryDialogV2.ConflictOptions testObjectConflictOption = saveTestCaseRequest.getTestObjectConflictOption();
            List<MobileElementEntity> conflictedElementEntities = saveTestCaseRequest.getConflictedElementEntities();
            
            // A dialog result is built from the request so that the helper can apply the chosen
            // conflict option just as if the dialog had produced it.
            AddElementToObjectRepositoryDialogV2.AddToObjectRepositoryDialogResult addTestObjectResult = new AddElementToObjectRepositoryDialogV2.AddToObjectRepositoryDialogResult(
                    isSelectAllTestObject, capturedElements, testObjectFolderTree, testObjectConflictOption, capturedElements.size(), conflictedElementEntities);
            
            CapturedMobileElementConverterV2 converter = new CapturedMobileElementConverterV2();
            MobileElementHelper helper = new MobileElementHelper();
            List<ITreeEntity> selectedTreeEntities = new ArrayList<>();
            for (CapturedMobileElement capturedElement : capturedElements) {
                try {
                    // A conflicted element is handled by the helper according to the conflict
                    // option. Any other element is converted, written to the object repository and
                    // gets its script id for the step rewrite below.
                    if (capturedElement.isConflicted()) {
                        helper.addConflictedMobileElement(capturedElement, addTestObjectResult, selectedTreeEntities);
                    } else {
                        MobileElementEntity mobileElement = converter.convert(capturedElement, testObjectFolder);
                        ObjectRepositoryController.getInstance().updateTestObject(mobileElement);
                        capturedElement.setScriptId(mobileElement.getIdForDisplay());
                        selectedTreeEntities.add(new WebElementTreeEntity(mobileElement, testObjectFolderTree));
                    }
                } catch (Exception e) {
                    // A failing element is only logged and the loop goes on. Its script id stays
                    // unset, so steps naming it keep the name unchanged.
                    logger.error(e.getMessage());
                }
            }
            
            ExplorerPart.getInstance().setSelectedItems(selectedTreeEntities.toArray());
            
            for (IStep step : steps) {
                int index = getTestObjectIndex(step);
                if (index >= 0) {
                    // The argument at the test-object position must be a String holding the
                    // element's name, or the cast fails.
                    String name = (String) step.getArguments().get(index);
                    // A step argument is rewritten to the script id of the saved element of that
                    // name, which may differ from the name when a clash saved it as "name (1)".
                    Optional<CapturedMobileElement> first = capturedElements.stream().filter(e -> name.equals(e.getName()) && e.getScriptId() != null).findFirst();
                    first.ifPresent(e -> {
                        step.getArguments().set(index, e.getScriptId());
                    });
                }
            }
        }
        
        String testCaseName = saveTestCaseRequest.getTestCaseName();
        FolderEntity testCaseFolder = saveTestCaseRequest.getTestCaseFolder();
        FolderTreeEntity testCaseFolderTree = FolderEntityConverter.getFolderTree(testCaseFolder);
        SaveTestCaseDialog.ExportTestCaseOption exportTestCaseOption = saveTestCaseRequest.getExportTestCaseOption();
        
        TestCaseEntity testCaseEntity = null;
        try {
            // A failure here is logged and leads to the null return below, so no editor is opened.
            testCaseEntity = getTestCase(testCaseName, testCaseFolder, exportTestCaseOption);
        } catch (Exception e) {
            logger.error("Failed to retrieve test case: " + e.getMessage(), e);
        }
        if (testCaseEntity == null) {
            return null;
        }
        testCaseEntity.setOrigin(TestCaseSource.MOBILE_RECORDER.getValue());
        TestCaseTreeEntity testCaseTreeEntity = new TestCaseTreeEntity(testCaseEntity, testCaseFolderTree);
        ExplorerPart.getInstance().refreshTreeEntity(testCaseFolderTree);
        ExplorerPart.getInstance().setSelectedItems(new Object[] { testCaseTreeEntity });
        // The opened part's object must be a TestCaseCompositePart for the cast below to succeed.
        MCompositePart part = OpenTestCaseHandler.getInstance().openTestCase(testCaseEntity);
        
        boolean shouldOverride = false;
        if(SaveTestCaseDialog.ExportTestCaseOption.OVERWRITE_TEST_CASE.equals(exportTestCaseOption)) {
            shouldOverride = true;
        }
        
        boolean isNewTestCase = false;
        if(SaveTestCaseDialog.ExportTestCaseOption.EXPORT_TO_NEW_TEST_CASE.equals(exportTestCaseOption)) {
            isNewTestCase = true;
        }
        
        TestCaseCompositePart testCaseCompositePart = (TestCaseCompositePart) part.getObject();
        TestCasePart testCasePart = testCaseCompositePart.getChildTestCasePart();
        
        // Switched to manual mode before the statements are added to the tree-table input.
        testCaseCompositePart.setScriptContentToManual();
        
        // The steps are rendered to source text and parsed back, so the editor receives statements
        // and imports produced by the Groovy parser.
        ScriptNodeWrapper scriptNodeWrapper = buildScriptNode(steps);
        StringBuilder stringBuilder = new StringBuilder();
        new GroovyWrapperParser(stringBuilder).parseGroovyAstIntoScript(scriptNodeWrapper);
        
        ScriptNodeWrapper script = null;
        try {
            script = GroovyWrapperParser.parseGroovyScriptIntoNodeWrapper(stringBuilder.toString());
        } catch (GroovyParsingException e) {
            logger.error("Failed to parse Groovy script: " + e.getMessage(), e);
        }
        List<StatementWrapper> children = script.getBlock().getAstChildren();
        
        // Overwrite clears the main block first; append and new test cases add the statements
        // after the existing ones.
        if (shouldOverride) {
            testCasePart.clearAndAddStatementsToMainBlock(children, TestCaseTreeTableInput.NodeAddType.Add, true);
        } else {
            testCasePart.addStatementsToMainBlock(children, TestCaseTreeTableInput.NodeAddType.Add, true);
        }
        
        testCasePart.addImports(script.getImports());
        testCasePart.getTreeTableInput().setChanged(true);
        // Recorded variables are converted to project variable entities and added only when there
        // are any.
        if(!variables.isEmpty()) {
            testCasePart.addVariables(variableService.parseToVariableEntities(variables).toArray(i -> new VariableEntity[i]));
        }
        // The composite part takes the updated main class node before recorderSave, which receives
        // whether the test case was newly created.
        testCaseCompositePart.changeScriptNode(testCasePart.getTreeTableInput().getMainClassNode());
        try {
            testCaseCompositePart.recorderSave(isNewTestCase);
        } catch (Exception e) {
            logger.error("Failed to save test case: " + e.getMessage(), e);
            return null;
        }
        return testCaseEntity;
    }
    
    @Override
    public CompletableFuture<ICapturedObject> setDefaultLocatorAsync(ICapturedObject object, LocatorType locatorType) {
        return CompletableFuture.supplyAsync(() -> {
            object.setLocatorType(locatorType);
            return object;
        });
    }
    
    /**
     * Cleans up the remote WebDriver URL by trimming whitespace and stripping surrounding quotes.
     */
    private String normalizeRemoteWebDriverUrl(String remoteWebDriverUrl) {
        // Trims, strips any quote characters from both ends, then trims again. For example, input
        // made of a space, a quote, a space, abc, a space, a quote and a space becomes abc.
        return remoteWebDriverUrl == null ? null
                : StringUtils.trim(StringUtils.strip(StringUtils.trim(remoteWebDriverUrl), "\""));
    }
    
    /**
     * Follows execution → drivers → system → Remote in the settings map and returns that inner map
     * itself, so writes to it change the settings map. It returns null as soon as any level is
     * missing or is not a Map.
     */
    private Map<String, Object> getRemoteDriverSystemPropertiesFromExecutionSettings(Map<String, Object> executionSettings) {
        if (executionSettings == null) {
            return null;
        }
        Object executionProperty = executionSettings.get("execution");
        if (executionProperty instanceof Map) {
            Object executionDriverProperty = ((Map<?, ?>) executionProperty).get("drivers");
            if (executionDriverProperty instanceof Map) {
                Object executionSystemProperty = ((Map<?, ?>) executionDriverProperty).get("system");
                if (executionSystemProperty instanceof Map) {
                    Object remoteDriverProperty = ((Map<?, ?>) executionSystemProperty).get(REMOTE_DRIVER_PROPERTY);
                    if (remoteDriverProperty instanceof Map) {
                        return (Map<String, Object>) remoteDriverProperty;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Finds the remote URL in the settings, normalizes it and writes the clean value back into the
     * same map, then checks that it parses as a URI and converts to a URL. The write-back comes
     * before the check, but on failure the callers never pass the map on to RunConfiguration.
     */
    private String sanitizeRemoteWebDriverUrlInExecutionSettings(Map<String, Object> executionSettings) throws RecordingException {
        Map<String, Object> systemProperties = getRemoteDriverSystemPropertiesFromExecutionSettings(executionSettings);
        if (systemProperties == null) {
            throw new MissingRemoteWebDriverURLException();
        }
        String remoteWebDriverUrl = (String) systemProperties.get("remoteWebDriverUrl");
        remoteWebDriverUrl = normalizeRemoteWebDriverUrl(remoteWebDriverUrl);
        if (StringUtils.isEmpty(remoteWebDriverUrl)) {
            throw new MissingRemoteWebDriverURLException();
        }
        systemProperties.put("remoteWebDriverUrl", remoteWebDriverUrl);
        try {
            new URI(remoteWebDriverUrl).toURL();
        } catch (MalformedURLException|URISyntaxException e) {
            throw new InvalidURLException(remoteWebDriverUrl);
        }
        return remoteWebDriverUrl;
    }
    
    @Override
    public CompletableFuture<IMobileStartRecordingResponse> startCustomRecordingAsync(String profileName, String applicationPath, String applicationId) {
        CompletableFuture<IMobileStartRecordingResponse> future = new CompletableFuture<>();
        MobileStartRecordingResponse mobileStartRecordingResponse = new MobileStartRecordingResponse();
        
        MobileRecorderJob setupExecutionSettingsJob = new MobileRecorderJob(SETUP_EXECUTION_SETTINGS_JOB_NAME) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                if (checkCancelled(monitor, future)) return Status.CANCEL_STATUS;

                String remoteWebDriverUrl = "";
                try {
                    CustomProvider customProvider = (CustomProvider) providerFactory.getProvider(MobileProvider.CUSTOM);
                    Map<String, Object> executionSettings = customProvider.buildExecutionSettings(profileName);
                    remoteWebDriverUrl = sanitizeRemoteWebDriverUrlInExecutionSettings(executionSettings);
                    // Set only after the URL check passes. The start job's fallback reads the
                    // desired capabilities from RunConfiguration, so this has to happen before it
                    // runs.
                    RunConfiguration.setExecutionSetting(executionSettings);
                } catch (RecordingException e) {
                    future.completeExceptionally(e);
                    return new Status(IStatus.CANCEL, "com.belsatro.recorder.mobile", "Failed to setup execution settings.", e);
                }
                
                logger.trace("Setup execution settings successfully.");
                // The response object is filled by both jobs; the setup job writes the URL before
                // the start job is scheduled.
                mobileStartRecordingResponse.setRemoteServerUrl(remoteWebDriverUrl);
                
                if (checkCancelled(monitor, future)) return Status.CANCEL_STATUS;

                return Status.OK_STATUS;
            }
        };
        
        MobileRecorderJob startApplicationJob = new MobileRecorderJob(START_APPLICATION_JOB_NAME) {
            IStep step = null;
            List<Object> arguments = new ArrayList<>();
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                if (checkCancelled(monitor, future)) return Status.CANCEL_STATUS;
                
                try {
                    if (StringUtils.isNotEmpty(applicationPath)) {
                       step = generateStartApplicationStep(applicationPath);
                       arguments.add(applicationPath);
                       arguments.add(true);
                       mobileStartRecordingResponse.setApplicationMode(MobileApplicationMode.PATH);
                    } else if (StringUtils.isNotEmpty(applicationId)) {
                       step = generateStartExistingApplicationStep(applicationId);
                       arguments.add(applicationId);
                       mobileStartRecordingResponse.setApplicationMode(MobileApplicationMode.ID);
                    } 
                    if (step == null) {
                        // This local variable shadows the parameter; it holds the "app" value from
                        // the remote driver preferences.
                        String applicationPath = getApplicationPathFromDesiredCapabilities();
                        if (StringUtils.isNotEmpty(applicationPath)) {
                            step = generateStartApplicationStep(applicationPath);
                            arguments.add(applicationPath);
                            arguments.add(true);
                            mobileStartRecordingResponse.setApplicationMode(MobileApplicationMode.PATH);
                        } else {
                            String applicationId = getApplicationIdFromDesiredCapabilities();
                            if (StringUtils.isNotEmpty(applicationId)) {
                                step = generateStartExistingApplicationStep(applicationId);
                                arguments.add(applicationId);
                                mobileStartRecordingResponse.setApplicationMode(MobileApplicationMode.ID);
                            }
                        }
                    }
                    // No source produced a step, so no start keyword is run.
                    if (step == null) {
                        throw new MissingAppConfigurationException();
                    }

                    // The keyword's return value is not used; the session it opens is read next
                    // from MobileDriverFactory.
                    executeStep(step, arguments);
                } catch (RecordingException e) {
                    logger.error("Failed to start application.", e);
                    future.completeExceptionally(e);
                    return new Status(IStatus.CANCEL, "com.belsatro.recorder.mobile", "Failed to start application.", e);
                }
                logger.trace("Started application successfully.");
                
                if (checkCancelled(monitor, future)) return Status.CANCEL_STATUS;
                
                AppiumDriver driver;
                try {
                    driver = MobileDriverFactory.getDriver();
                } catch (StepFailedException e) {
                    throw new DriverNotInitializedException();
                }
                
                // toMap unwraps Optional capability values, so the response holds plain values.
                Map<String, Object> capabilities = toMap(driver.getCapabilities());
                mobileStartRecordingResponse.setCapabilities(capabilities);
                // The response carries the start step, so the recording can begin with it.
                mobileStartRecordingResponse.setSessionId(driver.getSessionId().toString());
                mobileStartRecordingResponse.setStep(step);
                
                if (checkCancelled(monitor, future)) return Status.CANCEL_STATUS;
                
                future.complete(mobileStartRecordingResponse);
                return Status.OK_STATUS;
            }
        };
        
        // done fires for OK, cancel and error results. The start job is scheduled only after a
        // successful setup. A failed setup has usually completed the future already, and
        // completing a done future again has no effect, so the more specific cause is kept.
        setupExecutionSettingsJob.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                if (event.getResult().isOK()) {
                    startApplicationJob.schedule();
                } else {
                    if (!future.isDone()) future.completeExceptionally(new RecordingException("Job has been cancelled"));
                }
            }
        });
        
        // Only the last job is guarded; a failure in the setup job is handled by the listener
        // above.
        startApplicationJob.guardFuture(future);
        setupExecutionSettingsJob.schedule();
        
        return future;
    }
    
    @Override
    public CompletableFuture<IMobileStartRecordingResponse> startLocalRecordingAsync(MobileDevicePlatform devicePlatform,
            String deviceId, String applicationPath, String applicationId) {
        CompletableFuture<IMobileStartRecordingResponse> future = new CompletableFuture<>();
        MobileStartRecordingResponse mobileStartRecordingResponse = new MobileStartRecordingResponse();
        
        MobileRecorderJob setupExecutionSettingsJob = new MobileRecorderJob(SETUP_EXECUTION_SETTINGS_JOB_NAME) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                if (checkCancelled(monitor, future)) return Status.CANCEL_STATUS;

                try {
                    LocalProvider localProvider = (LocalProvider) providerFactory.getProvider(MobileProvider.LOCAL);
                    Map<String, Object> executionSettings = localProvider.buildExecutionSettings(devicePlatform, deviceId);
                    RunConfiguration.setExecutionSetting(executionSettings);
                } catch (RecordingException e) {
                    future.completeExceptionally(e);
                    return new Status(IStatus.CANCEL, "com.belsatro.recorder.mobile", "Failed to setup execution settings.", e);
                }

                logger.trace("Setup execution settings successfully.");

                if (checkCancelled(monitor, future)) return Status.CANCEL_STATUS;

                return Status.OK_STATUS;
            }
        };
        
        MobileRecorderJob startAppiumServerJob = new MobileRecorderJob(START_APPIUM_SERVER_JOB_NAME) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                if (checkCancelled(monitor, future)) return Status.CANCEL_STATUS;
                
                try {
                    ProjectEntity projectEntity = ProjectController.getInstance().getCurrentProject();
                    // The Appium log goes to appium.log in the current project's folder.
                    String logFilePath = projectEntity.getFolderLocation() + File.separator + "appium.log";
                    RunConfiguration.setAppiumLogFilePath(logFilePath);

                    // Every server log line is posted on the "appium/update/log" topic as it
                    // arrives.
                    AppiumDriverManager.startAppiumServerJS(120, line -> {
                        eventBroker.post("appium/update/log", line);
                    });
                } catch (Exception e) {
                   logger.error("Failed to start appium server.", e);
                   future.completeExceptionally(e);
                   return new Status(IStatus.CANCEL, "com.belsatro.recorder.mobile", "Failed to start appium server.", e);
                }
                
                logger.trace("Started appium server successfully.");
                
                if (checkCancelled(monitor, future)) return Status.CANCEL_STATUS;
                
                return Status.OK_STATUS;
            }
        };
        
        MobileRecorderJob startApplicationJob = new MobileRecorderJob(START_APPLICATION_JOB_NAME) {
            IStep step = null;
            List<Object> arguments = new ArrayList<>();
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                if (checkCancelled(monitor, future)) return Status.CANCEL_STATUS;
                
                try {
                    if (StringUtils.isNotEmpty(applicationPath)) {
                       step = generateStartApplicationStep(applicationPath);
                       arguments.add(applicationPath);
                       arguments.add(true);
                       mobileStartRecordingResponse.setApplicationMode(MobileApplicationMode.PATH);
                    } else if (StringUtils.isNotEmpty(applicationId)) {
                       step = generateStartExistingApplicationStep(applicationId);
                       arguments.add(applicationId);
                       mobileStartRecordingResponse.setApplicationMode(MobileApplicationMode.ID);
                    } 
                    // Local start has no fallback to desired capabilities.
                    if (step == null) {
                        throw new MissingAppConfigurationException();
                    }
                    executeStep(step, arguments);
                } catch (RecordingException e) {
                    logger.error("Failed to start application.", e);
                    future.completeExceptionally(e);
                    return new Status(IStatus.CANCEL, "com.belsatro.recorder.mobile", "Failed to start application.", e);
                }
                logger.trace("Started application successfully.");
                
                if (checkCancelled(monitor, future)) return Status.CANCEL_STATUS;
                
                AppiumDriver driver;
                try {
                    driver = MobileDriverFactory.getDriver();
                } catch (StepFailedException e) {
                    throw new DriverNotInitializedException();
                }
                
                Map<String, Object> capabilities = toMap(driver.getCapabilities());
                mobileStartRecordingResponse.setCapabilities(capabilities);
                mobileStartRecordingResponse.setSessionId(driver.getSessionId().toString());
                mobileStartRecordingResponse.setStep(step);
                
                if (checkCancelled(monitor, future)) return Status.CANCEL_STATUS;
                
                future.complete(mobileStartRecordingResponse);
                return Status.OK_STATUS;
            }
        };
        
        // Each link schedules the next job only after an OK result, so the server never starts
        // without settings and the app never starts without the server.
        setupExecutionSettingsJob.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                if (event.getResult().isOK()) {
                    startAppiumServerJob.schedule();
                } else {
                    if (!future.isDone()) future.completeExceptionally(new RecordingException("Job has been cancelled"));
                }
            }
        });
        
        startAppiumServerJob.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                if (event.getResult().isOK()) {
                    startApplicationJob.schedule();
                } else {
                    if (!future.isDone()) future.completeExceptionally(new RecordingException("Job has been cancelled"));
                }
            }
        });

        startApplicationJob.guardFuture(future);
        setupExecutionSettingsJob.schedule();

        return future;
    }
    
    @Override
    public CompletableFuture<IMobileStartRecordingResponse> startRemoteRecordingAsync(String applicationPath,
            String applicationId) {
        CompletableFuture<IMobileStartRecordingResponse> future = new CompletableFuture<>();
        MobileStartRecordingResponse mobileStartRecordingResponse = new MobileStartRecordingResponse();
        
        MobileRecorderJob setupExecutionSettingsJob = new MobileRecorderJob(SETUP_EXECUTION_SETTINGS_JOB_NAME) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                if (checkCancelled(monitor, future)) return Status.CANCEL_STATUS;
                
                String remoteWebDriverUrl = "";
                try {
                    RemoteProvider remoteProvider = (RemoteProvider) providerFactory.getProvider(MobileProvider.REMOTE);
                    Map<String, Object> executionSettings = remoteProvider.buildExecutionSettings();
                    remoteWebDriverUrl = sanitizeRemoteWebDriverUrlInExecutionSettings(executionSettings);
                    RunConfiguration.setExecutionSetting(executionSettings);
                } catch (RecordingException e) {
                    future.completeExceptionally(e);
                    return new Status(IStatus.CANCEL, "com.belsatro.recorder.mobile", "Failed to setup execution settings.", e);
                }
                
                logger.trace("Setup execution settings successfully.");
                mobileStartRecordingResponse.setRemoteServerUrl(remoteWebDriverUrl);
                
                if (checkCancelled(monitor, future)) return Status.CANCEL_STATUS;

                return Status.OK_STATUS;
            }
        };
        
        MobileRecorderJob startApplicationJob = new MobileRecorderJob(START_APPLICATION_JOB_NAME) {
            IStep step = null;
            List<Object> arguments = new ArrayList<>();
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                if (checkCancelled(monitor, future)) return Status.CANCEL_STATUS;
                
                try {
                    if (StringUtils.isNotEmpty(applicationPath)) {
                       step = generateStartApplicationStep(applicationPath);
                       arguments.add(applicationPath);
                       arguments.add(true);
                       mobileStartRecordingResponse.setApplicationMode(MobileApplicationMode.PATH);
                    } else if (StringUtils.isNotEmpty(applicationId)) {
                       step = generateStartExistingApplicationStep(applicationId);
                       arguments.add(applicationId);
                       mobileStartRecordingResponse.setApplicationMode(MobileApplicationMode.ID);
                    } 
                    if (step == null) {
                       String applicationPath = getApplicationPathFromDesiredCapabilities();
                       if (StringUtils.isNotEmpty(applicationPath)) {
                           step = generateStartApplicationStep(applicationPath);
                           arguments.add(applicationPath);
                           arguments.add(true);
                           mobileStartRecordingResponse.setApplicationMode(MobileApplicationMode.PATH);
                       } else {
                           String applicationId = getApplicationIdFromDesiredCapabilities();
                           if (StringUtils.isNotEmpty(applicationId)) {
                               step = generateStartExistingApplicationStep(applicationId);
                               arguments.add(applicationId);
                               mobileStartRecordingResponse.setApplicationMode(MobileApplicationMode.ID);
                           }
                       }
                    }
                    if (step == null) {
                        throw new MissingAppConfigurationException();
                    }

                    executeStep(step, arguments);
                } catch (RecordingException e) {
                    logger.error("Failed to start application.", e);
                    future.completeExceptionally(e);
                    return new Status(IStatus.CANCEL, "com.belsatro.recorder.mobile", "Failed to start application.", e);
                }
                logger.trace("Started application successfully.");
                
                if (checkCancelled(monitor, future)) return Status.CANCEL_STATUS;
                
                AppiumDriver driver;
                try {
                    driver = MobileDriverFactory.getDriver();
                } catch (StepFailedException e) {
                    throw new DriverNotInitializedException();
                }
                
                Map<String, Object> capabilities = toMap(driver.getCapabilities());
                mobileStartRecordingResponse.setCapabilities(capabilities);
                mobileStartRecordingResponse.setSessionId(driver.getSessionId().toString());
                mobileStartRecordingResponse.setStep(step);
                
                if (checkCancelled(monitor, future)) return Status.CANCEL_STATUS;
                
                future.complete(mobileStartRecordingResponse);
                return Status.OK_STATUS;
            }
        };
        
        setupExecutionSettingsJob.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                if (event.getResult().isOK()) {
                    startApplicationJob.schedule();
                } else {
                    if (!future.isDone()) future.completeExceptionally(new RecordingException("Job has been cancelled"));
                }
            }
        });
        
        startApplicationJob.guardFuture(future);
        setupExecutionSettingsJob.schedule();
        
        return future;
    }
    
    @Override
    public CompletableFuture<IMobileStartRecordingResponse> startTestCloudRecordingAsync(MobileDevicePlatform devicePlatform,
            String deviceId, String applicationId) {
        CompletableFuture<IMobileStartRecordingResponse> future = new CompletableFuture<>();
        MobileStartRecordingResponse mobileStartRecordingResponse = new MobileStartRecordingResponse();
        
        MobileRecorderJob setupExecutionSettingsJob = new MobileRecorderJob(SETUP_EXECUTION_SETTINGS_JOB_NAME) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                if (checkCancelled(monitor, future)) return Status.CANCEL_STATUS;
                
                try {
                    TestCloudProvider testCloudProvider = (TestCloudProvider) providerFactory.getProvider(MobileProvider.TESTCLOUD);
                    Map<String, Object> executionSettings = testCloudProvider.buildExecutionSettings(devicePlatform, deviceId);
                    RunConfiguration.setExecutionSetting(executionSettings);
                } catch (RecordingException | TestCloudException e) {
                    future.completeExceptionally(e);
                    return new Status(IStatus.CANCEL, "com.belsatro.recorder.mobile", "Failed to setup execution settings.", e);
                }
                
                logger.trace("Setup execution settings successfully.");
                
                if (checkCancelled(monitor, future)) return Status.CANCEL_STATUS;

                return Status.OK_STATUS;
            }
        };
        
        MobileRecorderJob startApplicationJob = new MobileRecorderJob(START_APPLICATION_JOB_NAME) {
            IStep step = null;
            List<Object> arguments = new ArrayList<>();
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                if (checkCancelled(monitor, future)) return Status.CANCEL_STATUS;
                
                try {
                    if (StringUtils.isNotEmpty(applicationId)) {
                       step = generateStartApplicationStep(applicationId);
                       arguments.add(applicationId);
                       arguments.add(true);
                       mobileStartRecordingResponse.setApplicationMode(MobileApplicationMode.ID);
                    }
                    if (step == null) {
                        throw new MissingAppConfigurationException();
                    }
                    executeStep(step, arguments);
                } catch (RecordingException e) {
                    logger.error("Failed to start application.", e);
                    future.completeExceptionally(e);
                    return new Status(IStatus.CANCEL, "com.belsatro.recorder.mobile", "Failed to start application.", e);
                }
                logger.trace("Started application successfully.");
                
                if (checkCancelled(monitor, future)) return Status.CANCEL_STATUS;
                
                AppiumDriver driver;
                try {
                    driver = MobileDriverFactory.getDriver();
                } catch (StepFailedException e) {
                    throw new DriverNotInitializedException();
                }
                
                Map<String, Object> capabilities = toMap(driver.getCapabilities());
                mobileStartRecordingResponse.setCapabilities(capabilities);
                mobileStartRecordingResponse.setSessionId(driver.getSessionId().toString());
                mobileStartRecordingResponse.setStep(step);
                
                if (checkCancelled(monitor, future)) return Status.CANCEL_STATUS;
                
                future.complete(mobileStartRecordingResponse);
                return Status.OK_STATUS;
            }
        };
        
        setupExecutionSettingsJob.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                if (event.getResult().isOK()) {
                    startApplicationJob.schedule();
                } else {
                    if (!future.isDone()) future.completeExceptionally(new RecordingException("Job has been cancelled"));
                }
            }
        });

        startApplicationJob.guardFuture(future);
        setupExecutionSettingsJob.schedule();
        
        return future;
    }
    
    @Override
    public CompletableFuture<IStep> stopRecordingAsync() {
        CompletableFuture<IStep> future = new CompletableFuture<>();
        IStep step = generateCloseApplicationStep();
        List<Object> executionArguments = new ArrayList<>();
        
        MobileRecorderJob closeApplicationJob = new MobileRecorderJob(CLOSE_APPLICATION_JOB_NAME) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                if (checkCancelled(monitor, future)) return Status.CANCEL_STATUS;
                
                AppiumDriver driver;
                try {
                    driver = MobileDriverFactory.getDriver();
                } catch (StepFailedException e) {
                    logger.warn("Driver not initialized, skipping close application step.");
                    future.complete(step);
                    return Status.OK_STATUS;
                }
                
                if (driver != null && driver.getSessionId() != null) {
                    try {
                        executeStep(step, executionArguments);
                    } catch (RecordingException e) {
                        logger.error("Failed to close application.");
                        future.completeExceptionally(e);
                        return new Status(IStatus.CANCEL, "com.belsatro.recorder.mobile", "Failed to close application.", e);
                    }
                    logger.trace("Closed application successfully.");
                    
                    if (checkCancelled(monitor, future)) return Status.CANCEL_STATUS;
                    
                    future.complete(step);
                    return Status.OK_STATUS;
                } else {
                    logger.warn("Driver is not running, skipping close application step.");
                    future.complete(step);
                    return Status.OK_STATUS;
                }
            }
        };
        
        closeApplicationJob.guardFuture(future);
        closeApplicationJob.schedule();
        
        return future;
    }

    @Override
    public CompletableFuture<Void> stopRunningStepsAsync() {
        // set flag FIRST to prevent console log display
        playbackStopped.set(true);
        
        // stop recorder controller
        recorderExecutionController.stop();
        
        // stop launcher if present
        if (runSelectedStepsLauncher == null) {
            return CompletableFuture.completedFuture(null);
        }
        // The launcher is first stopped and then removed from the running queue; an interruption
        // restores the thread's flag and fails the returned future.
        LauncherManager.getInstance().stopLauncher(runSelectedStepsLauncher);
        try {
            LauncherManager.getInstance().stopRunningAndSchedule(runSelectedStepsLauncher);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logger.error("Interrupted while stopping running steps", e);
            return CompletableFuture.failedFuture(e);
        }
        return CompletableFuture.completedFuture(null);
    }
    
    /**
     * Copies the capabilities into a plain map. An Optional value is replaced by its content or by
     * null when it is empty. Null capabilities give an empty map.
     */
    private Map<String, Object> toMap(Capabilities caps) {
        Map<String, Object> map = new HashMap<>();
        if (caps == null) return map;
        for (String key : caps.getCapabilityNames()) {
            Object value = caps.getCapability(key);
            // If value is an Optional, get its contained value
            if (value instanceof Optional<?>) {
                map.put(key, ((Optional<?>) value).orElse(null));
            } else {
                map.put(key, value);
            }
        }
        return map;
    }

    @Override
    public CompletableFuture<Void> validateApplicationId(MobileProvider provider, MobileDevicePlatform platform, String id) {
        return CompletableFuture.runAsync(() -> {
            if (id == null || id.trim().isEmpty()) {
                throw new ApplicationIdMissingException(id);
            }
        
            String trimmedId = id.trim();
            
            switch (platform) {
                case ANDROID:
                    String androidRegex = "^[a-zA-Z][a-zA-Z0-9_]*(\\.[a-zA-Z][a-zA-Z0-9_]*)+$";
                    if (!trimmedId.matches(androidRegex)) {
                        throw new ApplicationIdInvalidFormatException(id, platform);
                    }
                    break;
                case IOS:
                    // ^[A-Za-z0-9\-]+(\.[A-Za-z0-9\-]+)+$
                    // At least 2 segments separated by dots
                    // Each segment can contain: letters, digits, hyphens only (no dots)
                    String iosRegex = "^[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)+$";
                    if (!trimmedId.matches(iosRegex)) {
                        throw new ApplicationIdInvalidFormatException(id, platform);
                    }
                    break;
                default:
                    throw new InvalidApplicationIdException("Unsupported platform: " + platform);
            }
        });
    }
    
    @Override
    public CompletableFuture<Void> validateApplicationPath(MobileProvider provider, MobileDevicePlatform platform, String path) {
        return CompletableFuture.runAsync(() -> {
            if (path == null || path.trim().isEmpty()) {
                throw new ApplicationPathMissingException(path);
            }

            File file = new File(path);
            if (!file.exists()) {
                throw new ApplicationFileNotFoundException(path);
            }

            // 512 × 1024 × 1024 = 536,870,912 bytes; a file of exactly that size is accepted.
            long limit = 512L * 1024 * 1024;
            long fileSize = file.length();
            if (fileSize > limit) {
                throw new ApplicationFileTooLargeException(path, fileSize, limit);
            }

            // The extension is compared in lower case, so "App.APK" passes for Android. iOS
            // accepts ".ipa" or ".app".
            String lowerPath = path.toLowerCase();
            switch (platform) {
                case ANDROID:
                    if (!lowerPath.endsWith(".apk")) {
                        throw new InvalidApplicationExtensionException(path, platform);
                    }
                    break;
                case IOS:
                    if (!lowerPath.endsWith(".ipa") && !lowerPath.endsWith(".app")) {
                        throw new InvalidApplicationExtensionException(path, platform);
                    }
                    break;
                default:
                    throw new InvalidApplicationException("Unsupported platform: " + platform);
            }

            if (!file.canRead() || fileSize == 0) {
                throw new ApplicationFileCorruptedException(path);
            }
        });
    }
    
    @Override
    public CompletableFuture<Void> validateScreenshotFilePath(String filePath) {
        return CompletableFuture.runAsync(() -> {
            if (filePath == null || filePath.trim().isEmpty()) {
                throw new InvalidPathFormatException();
            }

            Path path;
            try {
                path = Path.of(filePath);
            } catch (InvalidPathException e) {
                throw new InvalidPathFormatException(e);
            }

            if (!filePath.toLowerCase().endsWith(".png")) {
                throw new InvalidFileTypeException();
            }

            File file = path.toFile();
            File parent = file.getParentFile();

            if (parent == null || !parent.exists()) {
                throw new ParentDirectoryMissingException();
            }

            if (!parent.canWrite()) {
                throw new DirectoryNotWritableException();
            }

            if (file.exists()) {
                throw new FileAlreadyExistsException();
            }
        });
    }
    
    /**
     * Writes the captured objects as JSON, keyed by test object id, for playback to load. Objects
     * with the same id keep the last one. An empty list writes nothing. A write failure is only
     * logged, so playback still starts without the file.
     */
    private void writeCapturedObjectsToFile(List<ICapturedObject> capturedObjects, File file) {
        if (capturedObjects.isEmpty()) return;
        Map<String, TestObject> capturedObjectsCache = new HashMap<>();
        for(ICapturedObject obj : capturedObjects) {
            MobileTestObject mobileTestObject = CapturedObjectConverter.toMobileTestObject(obj);
            capturedObjectsCache.put(mobileTestObject.getObjectId(), mobileTestObject);
        }
        
        try {
            // Written in the platform default charset, so the reader must use the same one.
            FileUtils.write(file, JsonUtil.toJson(capturedObjectsCache), Charset.defaultCharset().name());
        } catch (IOException e) {
            logger.error("Failed to write captured objects: " + e.getMessage(), e);
        }
    }
    
    /**
     * Copies the XML event by event, leaving out the AppiumAUT start and end tags but keeping
     * their content, so its children move up one level. For example, an AppiumAUT holding one
     * XCUIElementTypeApplication becomes that element alone. Whitespace-only text is dropped, and
     * external entities and DTDs are turned off on the reader.
     */
    public String removeAppiumAUT(String pageSource) throws XMLStreamException {
        XMLInputFactory inputFactory = XMLInputFactory.newInstance();
        XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
        
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);

        StringReader reader = new StringReader(pageSource);
        StringWriter writer = new StringWriter();

        XMLStreamReader xmlReader = inputFactory.createXMLStreamReader(reader);
        XMLStreamWriter xmlWriter = outputFactory.createXMLStreamWriter(writer);

        while (xmlReader.hasNext()) {
            int event = xmlReader.next();

            switch (event) {
                case XMLStreamConstants.START_ELEMENT:
                    if ("AppiumAUT".equals(xmlReader.getLocalName())) {
                        // Inside the switch, continue goes to the next loop pass, so neither the
                        // tag nor anything else is written for this event.
                        continue;
                    }
                    writeStartElement(xmlReader, xmlWriter);
                    break;

                case XMLStreamConstants.CHARACTERS:
                    if (!xmlReader.isWhiteSpace()) {
                        xmlWriter.writeCharacters(xmlReader.getText());
                    }
                    break;

                case XMLStreamConstants.END_ELEMENT:
                    if ("AppiumAUT".equals(xmlReader.getLocalName())) {
                        continue;
                    }
                    xmlWriter.writeEndElement();
                    break;
            }
        }

        xmlWriter.flush();
        xmlWriter.close();
        xmlReader.close();

        // The trailing trim removes any whitespace left at the ends of the output.
        return writer.toString().trim();
    }

    /**
     * Writes the element and its attributes by local name only; prefixes and namespace URIs are
     * not copied.
     */
    private void writeStartElement(XMLStreamReader reader, XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement(reader.getLocalName());

        for (int i = 0; i < reader.getAttributeCount(); i++) {
            writer.writeAttribute(reader.getAttributeLocalName(i), reader.getAttributeValue(i));
        }
    }
    
    /**
     * Reads "app" from the remote driver preferences in RunConfiguration, so the settings must
     * already have been set by the setup job.
     */
    private String getApplicationPathFromDesiredCapabilities() {
        Map<String,Object> preferencesProperties = RunConfiguration.getDriverPreferencesProperties(REMOTE_DRIVER_PROPERTY);
        return (String) preferencesProperties.get("app");
    }
    
    /**
     * Chooses the key by the remoteMobileDriver system property: ANDROID_DRIVER reads appPackage
     * and IOS_DRIVER reads bundleId. An absent property or any other driver type gives an empty
     * string. The property must be a DriverType constant name, or valueOf throws.
     */
    private String getApplicationIdFromDesiredCapabilities() {
        Map<String,Object> preferencesProperties = RunConfiguration.getDriverPreferencesProperties(REMOTE_DRIVER_PROPERTY);
        Map<String,Object> systemProperties = RunConfiguration.getDriverSystemProperties(REMOTE_DRIVER_PROPERTY);
        String applicationId = "";
        String remoteMobileDriver = (String) systemProperties.get("remoteMobileDriver");
        if (StringUtils.isNotEmpty(remoteMobileDriver)) {
            DriverType driverType = DriverType.valueOf(remoteMobileDriver);
            if (DriverType.ANDROID_DRIVER.equals(driverType)) {
                applicationId = (String) preferencesProperties.get("appPackage");
            } else if (DriverType.IOS_DRIVER.equals(driverType)) {
                applicationId = (String) preferencesProperties.get("bundleId");
            }
        }
        return applicationId;
    }
    
    /**
     * Builds a new object with the same fields, so that setting the locator type on the copy
     * leaves the original's type unchanged. The locator, attribute and XPath collections are
     * passed on as the getters return them.
     */
    private ICapturedObject copyCapturedObject(MobileCapturedObject obj) {
        MobileCapturedObject cloned = new MobileCapturedObject();
        cloned.setParent(obj.getParent());
        cloned.setPlatform(obj.getPlatform());
        cloned.setType(obj.getType());
        cloned.setId(obj.getId());
        cloned.setName(obj.getName());
        cloned.setDescription(obj.getDescription());
        cloned.setDevicePlatform(obj.getDevicePlatform());
        cloned.setLocatorType(obj.getLocatorType());
        cloned.setLocators(obj.getLocators());
        cloned.setAttributes(obj.getAttributes());
        cloned.setXPaths(obj.getXPaths());
        return cloned;
    }
    
    /**
     * Hides and then shows the active shell before returning it, and returns null when no shell is
     * active. SWT requires this call on the UI thread, so the dialog-opening methods must run
     * there too.
     */
    private Shell getActiveShell() {
        Shell shell = Display.getDefault().getActiveShell();
        if (shell != null) {
            shell.setVisible(false);
            shell.setVisible(true);
        }
        return shell;
    }
    
    @Override
    public IMobileProviderConfiguration getProviderConfiguration(MobileProvider provider) {
        IMobileProvider mobileProvider = providerFactory.getProvider(provider);
        return mobileProvider != null ? mobileProvider.getConfiguration() : null;
    }
}
