package com.belsatro.recorder.mobile.core.exceptions;

import com.belsatro.recorder.core.domain.exception.RecordingException;

/**
 * The execution settings have no remote WebDriver URL.
 */
public class MissingRemoteWebDriverURLException extends RecordingException {

    public MissingRemoteWebDriverURLException() {
        // Fixed message that points to the execution settings.
        super("The remote WebDriver URL is missing from the execution settings");
    }
}
