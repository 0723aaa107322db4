/*
 * Declares the domain operations behind the recorder. They load and save configuration, list
 * providers, devices and applications, and validate inputs. They start a recording in one of four
 * ways, query and drive the live device, play steps back and save the results. Most device work
 * returns a CompletableFuture. The validate methods complete with Void, so success is only their
 * normal completion.
 */
package com.belsatro.recorder.mobile.core.domain;

import com.belsatro.mobile.core.enums.MobileDevicePlatform;
import com.belsatro.mobile.core.enums.MobileProvider;
import com.belsatro.mobile.core.interfaces.IMobileApplication;
import com.belsatro.mobile.core.interfaces.IMobileDevice;
import com.belsatro.mobile.core.interfaces.IMobileProviderConfiguration;
import com.belsatro.recorder.core.constant.LocatorType;
import com.belsatro.recorder.core.domain.exception.RecorderPreferencesException;
import com.belsatro.recorder.core.domain.exception.RecordingException;
import com.belsatro.recorder.core.domain.model.ICapturedObject;
import com.belsatro.recorder.core.domain.model.IKeywordDefinition;
import com.belsatro.recorder.core.domain.model.IStep;
import com.belsatro.recorder.core.domain.model.IVariable;
import com.belsatro.recorder.mobile.core.interfaces.IMobileActionRequest;
import com.belsatro.recorder.mobile.core.interfaces.IMobileActionResult;
import com.belsatro.recorder.mobile.core.interfaces.IMobileStartRecordingResponse;
import com.belsatro.recorder.mobile.core.models.MobileDeviceScreenInfo;
import com.belsatro.recorder.mobile.core.models.MobileRecorderConfiguration;
import com.belsatro.recorder.mobile.core.models.MobileSaveTestCaseRequest;
import com.kms.katalon.composer.mobile.objectspy.dialog.AddElementToObjectRepositoryDialogV2;
import com.kms.katalon.composer.mobile.objectspy.dialog.SaveTestCaseDialog;
import com.kms.katalon.core.logging.model.TestStatus;
import com.kms.katalon.entity.testcase.TestCaseEntity;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.openqa.selenium.WebElement;

/**
 * Domain side of the mobile recorder: configuration, providers and devices, starting and stopping
 * recordings, talking to the live device, playing steps back and saving them into the project.
 */
public interface IMobileRecorderManager {

    MobileRecorderConfiguration loadConfiguration() throws RecorderPreferencesException;

    void saveConfiguration(MobileRecorderConfiguration configuration) throws RecorderPreferencesException;

    /**
     * The live configuration of the provider, or null when the provider is not supported.
     */
    IMobileProviderConfiguration getProviderConfiguration(MobileProvider provider);

    void openRemoteCapabilitySetting();

    void openCustomCapabilitySetting();

    CompletableFuture<List<MobileProvider>> getSupportedProvidersAsync();

    /**
     * Takes both a provider and a platform, so the caller must have chosen each before listing
     * devices or applications.
     */
    CompletableFuture<List<IMobileDevice>> getDevicesAsync(MobileProvider provider, MobileDevicePlatform platform);

    CompletableFuture<List<IMobileApplication>> getApplicationsAsync(MobileProvider provider,
            MobileDevicePlatform platform);

    /**
     * There is no value to read from the result. The application id or path is accepted when the
     * future completes normally.
     */
    CompletableFuture<Void> validateApplicationId(MobileProvider provider, MobileDevicePlatform platform, String id);

    CompletableFuture<Void> validateApplicationPath(MobileProvider provider, MobileDevicePlatform platform,
            String path);

    CompletableFuture<Void> validateScreenshotFilePath(String filePath);

    /**
     * The four start methods differ in what picks the device. The local one takes a platform and
     * device id, the remote one takes no device, the custom one takes a profile name and the cloud
     * one takes a platform and device id. All take the application id, and every one except the
     * cloud variant also takes a path.
     */
    CompletableFuture<IMobileStartRecordingResponse> startLocalRecordingAsync(MobileDevicePlatform devicePlatform,
            String deviceId, String applicationPath, String applicationId);

    CompletableFuture<IMobileStartRecordingResponse> startRemoteRecordingAsync(String applicationPath,
            String applicationId);

    CompletableFuture<IMobileStartRecordingResponse> startCustomRecordingAsync(String profileName,
            String applicationPath, String applicationId);

    CompletableFuture<IMobileStartRecordingResponse> startTestCloudRecordingAsync(MobileDevicePlatform devicePlatform,
            String deviceId, String applicationId);

    /**
     * Closes the application; completes with the close step.
     */
    CompletableFuture<IStep> stopRecordingAsync();

    /**
     * Cancels the recorder's running jobs and closes the driver.
     */
    CompletableFuture<Void> cleanupAsync();

    CompletableFuture<String> captureDevicePageSourceAsync();

    CompletableFuture<MobileDeviceScreenInfo> captureDeviceScreenInfoAsync();

    /**
     * The device screen as a Base64 PNG.
     */
    CompletableFuture<String> captureDeviceScreenshotAsync();

    /**
     * The element's image as a Base64 PNG.
     */
    CompletableFuture<String> captureElementScreenshot(WebElement element);

    CompletableFuture<List<String>> getApplicationContextsAsync();

    /**
     * The session's newCommandTimeout capability in seconds, or 0 when missing or unparsable.
     */
    int getNewCommandTimeout() throws RecordingException;

    /**
     * Sends a cheap command so the server does not end an idle session.
     */
    void heartbeat() throws RecordingException;

    /**
     * Both finders return every match rather than one, so callers can tell no match from several.
     * This variant uses the object's default locator, and the next one uses a chosen locator type.
     */
    CompletableFuture<List<WebElement>> findElementsByDefaultLocatorAsync(ICapturedObject object);

    CompletableFuture<List<WebElement>> findElementsByLocatorTypeAsync(ICapturedObject object,
            LocatorType locatorType);

    /**
     * resetLocatorAsync and setDefaultLocatorAsync complete with the captured object as it stands
     * after the change.
     */
    CompletableFuture<ICapturedObject> resetLocatorAsync(ICapturedObject object, LocatorType locatorType);

    CompletableFuture<ICapturedObject> setDefaultLocatorAsync(ICapturedObject object, LocatorType locatorType);

    CompletableFuture<IMobileActionResult> executeActionAsync(IMobileActionRequest request);

    CompletableFuture<List<IKeywordDefinition>> getMobileKeywordDefinitionsAsync();

    /**
     * Takes the steps together with the captured objects and variables as arguments; nothing in
     * this interface gives it a session to read them from.
     */
    CompletableFuture<TestStatus.TestStatusValue> runSteps(MobileDevicePlatform mobileDevicePlatform,
            List<IStep> steps, List<ICapturedObject> capturedObjects, List<IVariable> variables);

    /**
     * Stops a playback started by runSteps. Ending the recording itself is left to
     * stopRecordingAsync and cleanupAsync.
     */
    CompletableFuture<Void> stopRunningStepsAsync();

    SaveTestCaseDialog.ExportTestCaseSelectionResult openSaveTestCaseDialog() throws RecordingException;

    /**
     * Unlike the test-case dialog, the object dialog is given the objects it should offer.
     */
    AddElementToObjectRepositoryDialogV2.AddToObjectRepositoryDialogResult openSaveTestObjectDialog(
            List<ICapturedObject> objects) throws RecordingException;

    TestCaseEntity saveTestCase(MobileSaveTestCaseRequest saveTestCaseRequest);
}
