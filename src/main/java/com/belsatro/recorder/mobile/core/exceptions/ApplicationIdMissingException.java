package com.belsatro.recorder.mobile.core.exceptions;

import com.belsatro.recorder.core.domain.exception.RecordingException;

/**
 * No application id was given (null, empty or blank).
 */
public class ApplicationIdMissingException extends RecordingException {

    public ApplicationIdMissingException(String id) {
        // null is shown bare and other values quoted, so an empty or blank id reads differently
        // from null.
        super("The application id is missing (given: " + (id == null ? "null" : "'" + id + "'") + ")");
    }
}
