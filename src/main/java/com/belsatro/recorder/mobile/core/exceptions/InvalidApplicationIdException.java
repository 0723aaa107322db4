package com.belsatro.recorder.mobile.core.exceptions;

import com.belsatro.recorder.core.domain.exception.RecordingException;

/**
 * The application id cannot be checked, for example on an unsupported platform.
 */
public class InvalidApplicationIdException extends RecordingException {

    public InvalidApplicationIdException(String message) {
        // The caller's message is used as is, with nothing added.
        super(message);
    }
}
