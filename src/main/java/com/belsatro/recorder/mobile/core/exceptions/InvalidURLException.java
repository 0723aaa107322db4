package com.belsatro.recorder.mobile.core.exceptions;

import com.belsatro.recorder.core.domain.exception.RecordingException;

/**
 * The remote WebDriver URL is not a valid URL.
 */
public class InvalidURLException extends RecordingException {

    public InvalidURLException(String url) {
        // The rejected URL is included as given.
        super("The remote WebDriver URL is not a valid URL: " + url);
    }
}
