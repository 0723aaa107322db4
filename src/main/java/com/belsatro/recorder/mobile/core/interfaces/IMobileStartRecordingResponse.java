package com.belsatro.recorder.mobile.core.interfaces;

import com.belsatro.mobile.core.enums.MobileApplicationMode;
import com.belsatro.recorder.core.domain.model.IStep;

import java.util.Map;

/**
 * What a started recording reports back: where the driver runs, with which capabilities, and which
 * session.
 */
public interface IMobileStartRecordingResponse {

    /**
     * The remote WebDriver URL for REMOTE and CUSTOM starts; null otherwise.
     */
    String getRemoteServerUrl();

    MobileApplicationMode getApplicationMode();

    Map<String, Object> getCapabilities();

    String getSessionId();

    /**
     * The step that started the application.
     */
    IStep getStep();
}
