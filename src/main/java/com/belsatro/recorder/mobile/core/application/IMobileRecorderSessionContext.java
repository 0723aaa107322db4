/*
 * Declares what the recorder's UI does with one recording. It reads and changes the configuration
 * and the active provider, and tracks when a recording starts and stops. It pauses and resumes per
 * connection, edits steps, captured objects and variables, checks and adjusts object locators on
 * the live device, plays steps back and saves the results. Device-bound operations return futures
 * that complete later. The configuration methods declare RecorderPreferencesException for failures
 * of the preference store.
 */
package com.belsatro.recorder.mobile.core.application;

import com.belsatro.mobile.core.enums.MobileDevicePlatform;
import com.belsatro.mobile.core.enums.MobileProvider;
import com.belsatro.mobile.core.interfaces.IMobileProviderConfiguration;
import com.belsatro.recorder.core.constant.LocatorType;
import com.belsatro.recorder.core.domain.exception.RecorderPreferencesException;
import com.belsatro.recorder.core.domain.exception.RecordingException;
import com.belsatro.recorder.core.domain.model.ICapturedObject;
import com.belsatro.recorder.core.domain.model.IPlayStepsRequest;
import com.belsatro.recorder.core.domain.model.IStep;
import com.belsatro.recorder.core.domain.model.IVariable;
import com.belsatro.recorder.core.domain.model.PlaybackOption;
import com.belsatro.recorder.mobile.core.interfaces.IMobileActionRequest;
import com.belsatro.recorder.mobile.core.interfaces.IMobileActionResult;
import com.belsatro.recorder.mobile.core.interfaces.IMobileStartRecordingRequest;
import com.belsatro.recorder.mobile.core.models.IMobileRecordingConnection;
import com.belsatro.recorder.mobile.core.models.MobileRecorderConfiguration;
import com.belsatro.recorder.mobile.core.models.MobileSaveTestCaseRequest;
import com.belsatro.recorder.mobile.core.models.MobileWebElement;
import com.kms.katalon.composer.mobile.objectspy.dialog.AddElementToObjectRepositoryDialogV2;
import com.kms.katalon.composer.mobile.objectspy.dialog.SaveTestCaseDialog;
import com.kms.katalon.core.logging.model.TestStatus;
import com.kms.katalon.entity.testcase.TestCaseEntity;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Application side of the mobile recorder, called by the recorder's UI: the configuration, the
 * current recording session and what can be done with its steps and objects.
 */
public interface IMobileRecorderSessionContext {

    /**
     * Can fail with RecorderPreferencesException, so a failure to read stored preferences reaches
     * the caller here.
     */
    void initialize() throws RecorderPreferencesException;

    MobileRecorderConfiguration getConfiguration() throws RecorderPreferencesException;

    IMobileProviderConfiguration getActiveProviderConfiguration();

    void updateActiveMobileDeviceProvider(MobileProvider provider) throws RecorderPreferencesException;

    void updateMobileRecorderConfiguration(MobileRecorderConfiguration newConfiguration)
            throws RecorderPreferencesException;

    IMobileStartRecordingRequest getStartRecordingRequest();

    void setStartRecordingRequest(IMobileStartRecordingRequest startRecordingRequest);

    /**
     * Receives the session id, the device platform and the connection of a recording that has
     * started. onRecordingStopped takes no arguments, so it ends whatever recording is current.
     */
    void onRecordingStarted(String sessionId, MobileDevicePlatform mobileDevicePlatform,
            IMobileRecordingConnection connection);

    void onRecordingStopped();

    IMobileRecorderSession getSession();

    boolean isRecordingPaused();

    void pauseRecording(String recordingConnectionId);

    void resumeRecording(String recordingConnectionId);

    void addStep(IStep step);

    List<IStep> getSteps();

    void setSteps(IStep[] steps);

    void addObject(ICapturedObject object);

    List<ICapturedObject> getObjects();

    void renameObject(String id, String newName);

    /**
     * Objects are addressed by id, both here and in the async methods below, so renaming an object
     * does not change how it is reached.
     */
    void updateObjectLocatorValue(String capturedObjectId, LocatorType locatorType, String newValue);

    List<IVariable> getVariables();

    void setVariables(IVariable[] variables);

    /**
     * Completes with the elements the locator finds on the live device. An empty list means the
     * locator matched nothing, and more than one element means it is ambiguous.
     */
    CompletableFuture<List<MobileWebElement>> verifyObjectAsync(String id, LocatorType locatorType);

    CompletableFuture<ICapturedObject> takeScreenshotAsync(String id);

    CompletableFuture<ICapturedObject> resetLocatorAsync(String id, LocatorType locatorType);

    CompletableFuture<ICapturedObject> makeDefaultLocatorAsync(String id, LocatorType locatorType);

    CompletableFuture<IMobileActionResult> executeActionAsync(IMobileActionRequest request);

    /**
     * stepIndices selects the steps to play by index. The future completes with the overall status
     * of the run.
     */
    CompletableFuture<TestStatus.TestStatusValue> executeSteps(PlaybackOption playOption, List<Integer> stepIndices);

    CompletableFuture<Void> stopExecutingStepsAsync();

    IPlayStepsRequest getPlaybackRecordingRequest();

    void setPlaybackRecordingRequest(IPlayStepsRequest playbackRecordingRequest);

    SaveTestCaseDialog.ExportTestCaseSelectionResult openSaveTestCaseDialog() throws RecordingException;

    AddElementToObjectRepositoryDialogV2.AddToObjectRepositoryDialogResult openSaveTestObjectDialog()
            throws RecordingException;

    TestCaseEntity saveTestCase(MobileSaveTestCaseRequest saveTestCaseRequest);
}
