/*
 * Holds the state behind one mobile recording: the recorder configuration, the current session
 * with its steps, objects and variables, and a background heartbeat thread. `initialize()` must
 * run before any configuration method, because `configuration` stays null until then.
 * `onRecordingStarted` is the only place a session is created, so every session-based method needs
 * it to have run first. Persistence, element lookup, screenshots, dialogs and playback are handed
 * to the injected manager, and this class supplies the current session data with each request.
 * Only `renameObject` and `updateObjectLocatorValue` lock on the session; the other fields are
 * plain unsynchronized references apart from `running`.
 */
package com.belsatro.recorder.mobile.application;

import com.belsatro.mobile.core.enums.MobileDevicePlatform;
import com.belsatro.mobile.core.enums.MobileProvider;
import com.belsatro.mobile.core.interfaces.IMobileProviderConfiguration;
import com.belsatro.recorder.core.constant.AttributeConditionOperator;
import com.belsatro.recorder.core.constant.LocatorType;
import com.belsatro.recorder.core.domain.exception.RecorderPreferencesException;
import com.belsatro.recorder.core.domain.exception.RecordingException;
import com.belsatro.recorder.core.domain.model.CapturedObjectAttribute;
import com.belsatro.recorder.core.domain.model.ICapturedObject;
import com.belsatro.recorder.core.domain.model.ICapturedObjectAttribute;
import com.belsatro.recorder.core.domain.model.IPlayStepsRequest;
import com.belsatro.recorder.core.domain.model.IStep;
import com.belsatro.recorder.core.domain.model.IVariable;
import com.belsatro.recorder.core.domain.model.PlaybackOption;
import com.belsatro.recorder.mobile.core.application.IMobileRecorderSession;
import com.belsatro.recorder.mobile.core.application.IMobileRecorderSessionContext;
import com.belsatro.recorder.mobile.core.domain.IMobileRecorderManager;
import com.belsatro.recorder.mobile.core.interfaces.IMobileActionRequest;
import com.belsatro.recorder.mobile.core.interfaces.IMobileActionResult;
import com.belsatro.recorder.mobile.core.interfaces.IMobileStartRecordingRequest;
import com.belsatro.recorder.mobile.core.models.CustomProviderConfiguration;
import com.belsatro.recorder.mobile.core.models.IMobileCapturedObject;
import com.belsatro.recorder.mobile.core.models.IMobileRecordingConnection;
import com.belsatro.recorder.mobile.core.models.MobileProviderConfiguration;
import com.belsatro.recorder.mobile.core.models.MobileRecorderConfiguration;
import com.belsatro.recorder.mobile.core.models.MobileRecorderSession;
import com.belsatro.recorder.mobile.core.models.MobileSaveTestCaseRequest;
import com.belsatro.recorder.mobile.core.models.MobileWebElement;
import com.belsatro.recorder.mobile.core.models.RemoteProviderConfiguration;
import com.belsatro.recorder.mobile.core.models.TestCloudProviderConfiguration;
import com.belsatro.recorder.mobile.utils.MobileWebElementConverter;
import com.kms.katalon.composer.mobile.objectspy.dialog.AddElementToObjectRepositoryDialogV2;
import com.kms.katalon.composer.mobile.objectspy.dialog.SaveTestCaseDialog;
import com.kms.katalon.core.logging.model.TestStatus;
import com.kms.katalon.core.setting.PropertySettingStoreUtil;
import com.kms.katalon.entity.testcase.TestCaseEntity;
import com.kms.katalon.testcloud.service.ITestCloudProviderConfiguration;

import jakarta.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.WebElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MobileRecorderSessionContext implements IMobileRecorderSessionContext {
	
	private Logger logger = LoggerFactory.getLogger(MobileRecorderSessionContext.class);
	
	/**
	 * Joins the external settings root folder name and an "execution" subfolder with the platform
	 * separator, for example "<root>/execution" on Unix-like systems.
	 */
	public static final String CUSTOM_EXECUTION_CONFIG_ROOT_FOLDER_RELATIVE_PATH = PropertySettingStoreUtil.EXTERNAL_SETTING_ROOT_FOLDER_NAME + File.separator + "execution";
	
	/**
	 * Every load, save, driver call, dialog and playback below goes through this manager, so it
	 * must be injected before `initialize` is called.
	 */
	@Inject
	private IMobileRecorderManager manager;

	/**
	 * Null until `initialize` loads it; `saveConfiguration` replaces it.
	 */
	private MobileRecorderConfiguration configuration;

	/**
	 * Stored only for callers to read back through the getter; no other method in this class reads
	 * it.
	 */
	private IMobileStartRecordingRequest startRecordingRequest;
	
	/**
	 * Like `startRecordingRequest`, this is only stored and returned.
	 */
	private IPlayStepsRequest playbackRecordingRequest;
	
	/**
	 * Replaced by a fresh session on each `onRecordingStarted`, and kept after
	 * `onRecordingStopped` so steps can still be saved or played.
	 */
	private IMobileRecorderSession session;
	/**
	 * Non-null only between `startHeartbeat` and `stopHeartbeat`; `startHeartbeat` uses null to
	 * decide whether a loop already exists.
	 */
	private Thread heartbeatThread;
	/**
	 * The heartbeat loop checks this flag on each pass, and `stopHeartbeat` clears it to end the
	 * loop.
	 */
	private final AtomicBoolean running = new AtomicBoolean(false);
	/**
	 * A fallback timeout in seconds, used when the manager reports zero or less or throws. It
	 * gives a heartbeat every 30,000 ms.
	 */
	private final int DEFAULT_NEW_COMMAND_TIMEOUT = 60;
	
	@Override
	public IMobileRecorderSession getSession() {
		return session;
	}

	@Override
	public void addObject(ICapturedObject object) {
		session.addObject(object);
	}

	@Override
	public void addStep(IStep step) {
		session.addStep(step);
	}

	public MobileProvider getActiveProvider() {
		return configuration.getActiveProvider();
	}

	/**
	 * For REMOTE and CUSTOM, this takes the manager's live configuration, copies application mode,
	 * path, id and timeout onto it from the stored entry, and writes it back over the stored
	 * entry. The stored entry must therefore exist. Any other provider's stored entry is returned
	 * unchanged.
	 */
	@Override
	public IMobileProviderConfiguration getActiveProviderConfiguration() {
		MobileProvider activeProvider = getActiveProvider();

		if (MobileProvider.REMOTE.equals(activeProvider)) {
			RemoteProviderConfiguration remoteProviderConfiguration = getRemoteProviderConfiguration();
			MobileProviderConfiguration mobileConfiguration = configuration.getProviderConfiguration(activeProvider);

			remoteProviderConfiguration.setApplicationMode(mobileConfiguration.getApplicationMode());

			remoteProviderConfiguration.setApplicationPath(mobileConfiguration.getApplicationPath());

			remoteProviderConfiguration.setApplicationId(mobileConfiguration.getApplicationId());

			remoteProviderConfiguration.setTimeout(mobileConfiguration.getTimeout());

			configuration.setProviderConfiguration(activeProvider, remoteProviderConfiguration);

		} else if (MobileProvider.CUSTOM.equals(activeProvider)) {
			CustomProviderConfiguration customProviderConfiguration = getCustomProviderConfiguration();
			MobileProviderConfiguration mobileConfiguration = configuration.getProviderConfiguration(activeProvider);

			customProviderConfiguration.setApplicationMode(mobileConfiguration.getApplicationMode());

			customProviderConfiguration.setApplicationPath(mobileConfiguration.getApplicationPath());

			customProviderConfiguration.setApplicationId(mobileConfiguration.getApplicationId());

			customProviderConfiguration.setTimeout(mobileConfiguration.getTimeout());

			configuration.setProviderConfiguration(activeProvider, customProviderConfiguration);

		}
		return configuration.getProviderConfiguration(activeProvider);
	}

	/**
	 * Mutates and returns the same configuration object. The REMOTE and CUSTOM entries are
	 * replaced with the manager's live objects as they are, without copying the application
	 * fields. TESTCLOUD is replaced only when a stored TestCloud entry exists. If the providers
	 * map is null, nothing changes.
	 */
	@Override
	public MobileRecorderConfiguration getConfiguration() throws RecorderPreferencesException {
		if (configuration.getProvidersConfiguration() != null) {
			configuration.getProvidersConfiguration().put(MobileProvider.REMOTE, getRemoteProviderConfiguration());
			configuration.getProvidersConfiguration().put(MobileProvider.CUSTOM, getCustomProviderConfiguration());

			TestCloudProviderConfiguration testCloudConfig = getTestCloudProviderConfiguration();
			if (testCloudConfig != null) {
				configuration.getProvidersConfiguration().put(MobileProvider.TESTCLOUD, testCloudConfig);
			}
		}
		return configuration;
	}

	private RemoteProviderConfiguration getRemoteProviderConfiguration() {
		return (RemoteProviderConfiguration) manager.getProviderConfiguration(MobileProvider.REMOTE);
	}

	private CustomProviderConfiguration getCustomProviderConfiguration() {
		return (CustomProviderConfiguration) manager.getProviderConfiguration(MobileProvider.CUSTOM);
	}

	/**
	 * Unlike remote and custom, the stored TestCloud entry is kept. Only its upload URL is taken
	 * from the live configuration, and null is returned when the stored entry is absent or of
	 * another type.
	 */
	private TestCloudProviderConfiguration getTestCloudProviderConfiguration() {
		IMobileProviderConfiguration rawLiveConfig = manager.getProviderConfiguration(MobileProvider.TESTCLOUD);
		// A live configuration of any other type becomes null, so the stored upload URL is then
		// left as it was.
		ITestCloudProviderConfiguration liveConfig = 
			rawLiveConfig instanceof ITestCloudProviderConfiguration 
				? (ITestCloudProviderConfiguration) rawLiveConfig 
				: null;
		MobileProviderConfiguration storedConfig = configuration.getProviderConfiguration(MobileProvider.TESTCLOUD);
		
		// Update stored config with live upload URL if live config is available
		if (storedConfig instanceof TestCloudProviderConfiguration && liveConfig != null) {
			((TestCloudProviderConfiguration) storedConfig).setUploadApplicationUrl(liveConfig.getUploadApplicationUrl());
		}
		
		// Return stored config
		return storedConfig instanceof TestCloudProviderConfiguration 
			? ((TestCloudProviderConfiguration) storedConfig) 
			: null;
	}

	/**
	 * Loads the configuration that `getActiveProvider`, `getConfiguration` and both update methods
	 * dereference.
	 */
	@Override
	public void initialize() throws RecorderPreferencesException {
		this.configuration = manager.loadConfiguration();
	}

	@Override
	public boolean isRecordingPaused() {
		return session.isRecordingPausing();
	}
	
	/**
	 * Each start discards the previous session's steps, objects and variables. The heartbeat is
	 * started only if no heartbeat thread exists yet.
	 */
	@Override
	public void onRecordingStarted(String sessionId, MobileDevicePlatform mobileDevicePlatform, IMobileRecordingConnection connection) {
		session = new MobileRecorderSession(sessionId);
		session.setMobileDevicePlatform(mobileDevicePlatform);
		session.addMobileRecordingConnection(connection);

		startHeartbeat();
	}

	/**
	 * The session is left in place, so recorded steps remain available for saving and playback
	 * after the stop.
	 */
	@Override
	public void onRecordingStopped() {
		// Stop heartbeat when recording stops
		stopHeartbeat();
	}

	@Override
	public void pauseRecording(String recordingConnectionId) {
		session.pauseRecording(recordingConnectionId);
	}

	@Override
	public void resumeRecording(String recordingConnectionId) {
		session.resumeRecording(recordingConnectionId);
	}

	/**
	 * Persists the whole configuration, not just the provider field.
	 */
	@Override
	public void updateActiveMobileDeviceProvider(MobileProvider provider) throws RecorderPreferencesException {
		configuration.setActiveProvider(provider);
		saveConfiguration(configuration);
	}

	/**
	 * The checks run in order, and the first failure throws before anything is assigned or saved.
	 * The providers map must hold at least one entry.
	 */
	@Override
	public void updateMobileRecorderConfiguration(MobileRecorderConfiguration newConfiguration) throws RecorderPreferencesException {
		if (newConfiguration == null) {
			throw new IllegalArgumentException("Mobile Recorder Configuration cannot be null");
		}
		if (newConfiguration.getActiveProvider() == null) {
			throw new IllegalArgumentException("Active provider cannot be null");
		}
		if (newConfiguration.getProvidersConfiguration() == null) {
			throw new IllegalArgumentException("Providers configuration cannot be null");
		}
		if (newConfiguration.getProvidersConfiguration().isEmpty()) {
			throw new IllegalArgumentException("Providers configuration cannot be empty");
		}
		
		this.configuration = newConfiguration;
		
		saveConfiguration(configuration);
	}

	/**
	 * The field is assigned before the manager saves, so the in-memory configuration changes even
	 * if saving throws.
	 */
	private void saveConfiguration(MobileRecorderConfiguration configuration) throws RecorderPreferencesException {
		this.configuration = configuration;
		manager.saveConfiguration(configuration);
	}

	/**
	 * The interval is fixed once, when the thread starts. For example, a reported 120 gives 60,000
	 * ms, and a reported 45 gives 22,000 ms through integer division. Zero, a negative value or a
	 * `RecordingException` falls back to 60, which gives 30,000 ms.
	 */
	private void startHeartbeat() {
		// if already started, don't start again
		if (heartbeatThread == null) {
			int newCommandTimeout = DEFAULT_NEW_COMMAND_TIMEOUT;
			try {
				// Get server timeout and calculate half for heartbeat
				var timeout = this.manager.getNewCommandTimeout();
				if (timeout > 0) {
					newCommandTimeout = timeout;
				}
			} catch (RecordingException ignored) {}

			// Set heartbeat interval to newCommandTimeout / 2, always in milliseconds
			final int heartbeatInterval = (newCommandTimeout / 2) * 1000;

			// The flag is set before the thread starts, so the loop's first check passes.
			running.set(true);
			heartbeatThread = new Thread(() -> {
				while (running.get()) {
					try {
						// A failed heartbeat is only logged, so the loop still sleeps and tries
						// again on the next pass.
						try {
							manager.heartbeat();
						} catch (Exception e) {
							logger.error("Heartbeat error: " + e.getMessage());
						}
						Thread.sleep(heartbeatInterval);
					} catch (InterruptedException e) {
						// `stopHeartbeat` interrupts a sleeping thread, which lands here. The
						// interrupt flag is restored and the loop exits at once, without waiting
						// out the interval.
						Thread.currentThread().interrupt();
						break;
					} catch (Exception e) {
						logger.error("Heartbeat error: " + e.getMessage());
					}
				}
			}, "Driver-Heartbeat-Thread");
			// As a daemon, a loop that is never stopped does not keep the JVM alive.
			heartbeatThread.setDaemon(true);
			heartbeatThread.start();
		}
	}

	/**
	 * The flag is cleared before the interrupt, so a loop that is inside `heartbeat()` rather than
	 * sleeping still exits at its next check. Nulling the field lets a later start create a new
	 * thread.
	 */
	private void stopHeartbeat() {
		running.set(false);
		if (heartbeatThread != null) {
			heartbeatThread.interrupt();
			heartbeatThread = null;
		}
	}

	@Override
	public List<IStep> getSteps() {
		return session.getSteps();
	}

	@Override
	public void setSteps(IStep[] steps) {
		session.setSteps(steps);
	}

	@Override
	public List<ICapturedObject> getObjects() {
		return session.getObjects();
	}

	/**
	 * A blank id, a blank name or an unknown id is logged and leaves everything unchanged.
	 */
	@Override
	public void renameObject(String id, String newName) {
		if (StringUtils.isBlank(id)) {
			logger.error("Cannot rename test object with blank id");
			return;
		}
		if (StringUtils.isBlank(newName)) {
			logger.error("Cannot rename test object with blank name | capturedObjectId = {}", id);
			return;
		}

		ICapturedObject capturedObject = session.getObject(id);
		if (capturedObject == null) {
			logger.error("Cannot find test object to rename | capturedObjectId = {}", id);
			return;
		}

		String oldName = capturedObject.getName();
		// The object is renamed before the session lock is taken; only the rewrite of step
		// arguments runs under the lock.
		capturedObject.setName(newName);

		// Update steps that are using test objects
		synchronized (session) {
			// The steps in the copy are changed in place, and the session's step list is then
			// reset from the copy as an array.
			List<IStep> updatedSteps = new ArrayList<>(session.getSteps());
			updatedSteps.forEach(step -> {
				List<Object> arguments = step.getArguments();
				if (arguments != null) {
					// Every string argument equal to the old name (case-sensitive) gets the new
					// name; "btnLogin" stays when "btn" is renamed.
					List<Object> updatedArguments = arguments.stream()
							.map(arg -> oldName.equals(arg)
									? capturedObject.getName()
									: arg)
							.toList();
					// `Stream.toList()` yields an unmodifiable list, so each step's arguments can
					// no longer be changed in place after a rename.
					step.setArguments(updatedArguments);
				}
			});

			session.setSteps(updatedSteps.toArray(IStep[]::new));
		}
	}

	/**
	 * Invalid input is logged and ignored. The lookup and `addLocator` run under the session lock,
	 * so the object cannot be fetched while a rename rewrites the steps.
	 */
	@Override
	public void updateObjectLocatorValue(String capturedObjectId, LocatorType locatorType, String newValue) {
		if (StringUtils.isBlank(capturedObjectId)) {
			logger.error("Cannot change locator value of test object with blank id");
			return;
		}
		if (locatorType == null) {
			logger.error("Cannot change locator value of test object with blank locator type | capturedObjectId = {}",
					capturedObjectId);
			return;
		}
		if (StringUtils.isBlank(newValue)) {
			logger.error("Cannot change locator of test object with blank value | capturedObjectId = {}",
					capturedObjectId);
			return;
		}

		synchronized (session) {
			ICapturedObject capturedObject = session.getObject(capturedObjectId);
			if (capturedObject == null) {
				logger.error("Cannot find test object to change locator | capturedObjectId = {}", capturedObjectId);
				return;
			}
			capturedObject.addLocator(locatorType, newValue);
		}
	}

	/**
	 * Any steps or variables already in the request are overwritten with the session's current
	 * ones before saving.
	 */
	@Override
	public TestCaseEntity saveTestCase(MobileSaveTestCaseRequest saveTestCaseRequest) {
		saveTestCaseRequest.setSteps(this.getSteps());
		saveTestCaseRequest.setVariables(this.getVariables());
		return manager.saveTestCase(saveTestCaseRequest);
	}

	@Override
	public List<IVariable> getVariables() {
		return session.getVariables();
	}

	@Override
	public void setVariables(IVariable[] variables) {
		session.setVariables(variables);
	}

	@Override
	public SaveTestCaseDialog.ExportTestCaseSelectionResult openSaveTestCaseDialog() throws RecordingException {
		return manager.openSaveTestCaseDialog();
	}

	@Override
	public AddElementToObjectRepositoryDialogV2.AddToObjectRepositoryDialogResult openSaveTestObjectDialog() throws RecordingException{
		return this.manager.openSaveTestObjectDialog(this.getObjects());
	}
	
	/**
	 * Objects in the session must be `IMobileCapturedObject` for this cast. An unknown id returns
	 * a failed future instead of throwing, and each element found is converted using the object's
	 * own device platform.
	 */
	@Override
	public CompletableFuture<List<MobileWebElement>> verifyObjectAsync(String id, LocatorType locatorType) {
		IMobileCapturedObject object = (IMobileCapturedObject) findObject(id);
		if (object == null) {
			return CompletableFuture.failedFuture(new NoSuchElementException("Object not found for id: " + id));
		}
		return manager.findElementsByLocatorTypeAsync(object, locatorType).thenApply(webElements -> webElements.stream()
				.map(e -> MobileWebElementConverter.toMobileWebElement(e, object.getDevicePlatform()))
				.collect(Collectors.toList()));
	}

	/**
	 * Finds elements with the object's default locator and captures a screenshot of the first one.
	 * The screenshot is stored as an "image" attribute on the object, and the IMAGE locator is
	 * then reset. The future completes with the object that `resetLocatorAsync` returns.
	 */
	@Override
	public CompletableFuture<ICapturedObject> takeScreenshotAsync(String id) {
		var object = findObject(id);
		if (object == null) {
			return CompletableFuture.failedFuture(new NoSuchElementException("Object not found for id: " + id));
		}

		return manager.findElementsByDefaultLocatorAsync(object).thenCompose(webElements -> {
			// When there are no matches, the future fails, and no screenshot or attribute is
			// added.
			if (webElements.isEmpty()) {
				return CompletableFuture
						.failedFuture(new NoSuchElementException("No elements found for object id: " + id));
			}

			WebElement element = webElements.get(0);

			return manager.captureElementScreenshot(element).thenCompose(image -> {
				ICapturedObjectAttribute imageAttribute = new CapturedObjectAttribute("image",
						AttributeConditionOperator.EQUALS, image, true);
				object.addAttribute(imageAttribute);

				return manager.resetLocatorAsync(object, LocatorType.IMAGE);
			});
		});
	}

	@Override
	public CompletableFuture<ICapturedObject> resetLocatorAsync(String id, LocatorType locatorType) {
		var object = findObject(id);
		if (object == null) {
			return CompletableFuture.failedFuture(new NoSuchElementException("Object not found for id: " + id));
		}

		return manager.resetLocatorAsync(object, locatorType);
	}

	@Override
	public CompletableFuture<ICapturedObject> makeDefaultLocatorAsync(String id, LocatorType locatorType) {
		var object = findObject(id);
		if (object == null) {
			return CompletableFuture.failedFuture(new NoSuchElementException("Object not found for id: " + id));
		}

		return manager.setDefaultLocatorAsync(object, locatorType);
	}

	/**
	 * Scans the list in order and returns the first match, or null. A null id throws
	 * `NullPointerException` from `equals`, even when the list is empty.
	 */
	ICapturedObject findObject(String id) {
		return session.getObjects().stream()
				.filter(obj -> id.equals(obj.getId()))
				.findFirst()
				.orElse(null);
	}

	@Override
	public CompletableFuture<IMobileActionResult> executeActionAsync(IMobileActionRequest request) {
		// The current object list is attached so the manager can resolve the objects the action
		// refers to.
		request.setObjects(this.getObjects());

		return manager.executeActionAsync(request);
	}

	@Override
	public CompletableFuture<TestStatus.TestStatusValue> executeSteps(PlaybackOption playOption, List<Integer> stepIndices) {
		List<IStep> selectedStepsToPlay = getSelectedStepsToPlay(playOption, stepIndices);

		// The device platform comes from the session, so recording must have started.
		return manager.runSteps(session.getMobileDevicePlatform(), selectedStepsToPlay, this.getObjects(),
				this.getVariables());
	}

	@Override
	public CompletableFuture<Void> stopExecutingStepsAsync() {
		return manager.stopRunningStepsAsync();
	}

	@Override
	public IMobileStartRecordingRequest getStartRecordingRequest() {
		return startRecordingRequest;
	}

	@Override
	public void setStartRecordingRequest(IMobileStartRecordingRequest startRecordingRequest) {
		this.startRecordingRequest = startRecordingRequest;
	}

	/**
	 * RUN_ALL_STEPS returns the session's own list. RUN_FROM_STEP uses only the first index and
	 * returns a view: with 5 steps and indices [2,4], it returns steps 2, 3 and 4. An out-of-range
	 * start throws from `subList`.
	 */
	private List<IStep> getSelectedStepsToPlay(PlaybackOption playOption, List<Integer> selectedStepsIndex) {
		List<IStep> allSteps = session.getSteps();

		switch (playOption) {
			case RUN_ALL_STEPS:
				return allSteps;
			case RUN_FROM_STEP:
				if (selectedStepsIndex != null && !selectedStepsIndex.isEmpty()) {
					Integer fromStepIndex = selectedStepsIndex.get(0);
					return allSteps.subList(fromStepIndex, allSteps.size());
				} else {
					throw new IllegalArgumentException("Step indices cannot be empty for RUN_FROM_STEP option");
				}
			// The given order and any duplicates are kept: [3,1,3] plays steps 3, 1 and 3. An
			// index outside 0 to size-1 throws before anything runs, and this case needs a
			// non-null index list.
			case RUN_SELECTED_STEPS:
				List<IStep> selectedSteps = new ArrayList<>();
				for (Integer index : selectedStepsIndex) {
					if (index >= 0 && index < allSteps.size()) {
						selectedSteps.add(allSteps.get(index));
					} else {
						throw new IllegalArgumentException("Invalid step index: " + index);
					}
				}
				return selectedSteps;
			default:
				throw new IllegalArgumentException("Unknown play option: " + playOption);
		}
	}

	@Override
	public IPlayStepsRequest getPlaybackRecordingRequest() {
		return this.playbackRecordingRequest;
	}
	
	@Override
	public void setPlaybackRecordingRequest(IPlayStepsRequest playbackRecordingRequest) {
		this.playbackRecordingRequest = playbackRecordingRequest;
	}
}
