/*
 * Signals that an application file path points to no file. The message includes the path as given.
 */
package com.belsatro.recorder.mobile.core.exceptions;

import com.belsatro.recorder.core.domain.exception.RecordingException;

/**
 * The application file does not exist.
 */
public class ApplicationFileNotFoundException extends RecordingException {

    public ApplicationFileNotFoundException(String path) {
        super("The application file does not exist: " + path);
    }
}
