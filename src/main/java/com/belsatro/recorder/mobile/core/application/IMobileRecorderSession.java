package com.belsatro.recorder.mobile.core.application;

import com.belsatro.mobile.core.enums.MobileDevicePlatform;
import com.belsatro.recorder.core.domain.model.ICapturedObject;
import com.belsatro.recorder.core.domain.model.IStep;
import com.belsatro.recorder.core.domain.model.IVariable;
import com.belsatro.recorder.mobile.core.models.IMobileRecordingConnection;

import java.util.List;

/**
 * What one recording has gathered: steps, captured objects, variables, the device platform and
 * the connections feeding it.
 */
public interface IMobileRecorderSession {

    /**
     * The same id the context receives in onRecordingStarted.
     */
    String getId();

    MobileDevicePlatform getMobileDevicePlatform();

    void setMobileDevicePlatform(MobileDevicePlatform mobileDevicePlatform);

    /**
     * One recording can be fed by more than one connection.
     */
    void addMobileRecordingConnection(IMobileRecordingConnection connection);

    void addObject(ICapturedObject object);

    ICapturedObject getObject(String id);

    List<ICapturedObject> getObjects();

    void addStep(IStep step);

    List<IStep> getSteps();

    /**
     * Replaces the whole step list, not individual steps.
     */
    void setSteps(IStep[] steps);

    List<IVariable> getVariables();

    void setVariables(IVariable[] variables);

    /**
     * True while any connection of the recording is paused.
     */
    boolean isRecordingPausing();

    /**
     * Pauses one connection only. Resuming it does not resume the others.
     */
    void pauseRecording(String connectionId);

    void resumeRecording(String connectionId);
}
