package com.belsatro.recorder.mobile.core.exceptions;

import com.belsatro.recorder.core.domain.exception.RecordingException;

/**
 * The application cannot be used, for example on an unsupported platform.
 */
public class InvalidApplicationException extends RecordingException {

    public InvalidApplicationException(String message) {
        // The caller's message is used as is, with nothing added.
        super(message);
    }
}
