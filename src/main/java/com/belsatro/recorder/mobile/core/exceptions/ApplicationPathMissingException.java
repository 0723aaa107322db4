package com.belsatro.recorder.mobile.core.exceptions;

import com.belsatro.recorder.core.domain.exception.RecordingException;

/**
 * No application path was given (null, empty or blank).
 */
public class ApplicationPathMissingException extends RecordingException {

    public ApplicationPathMissingException(String path) {
        // Quoting shows whether the path was null, empty or blank: null, '' or '  '.
        super("The application path is missing (given: " + (path == null ? "null" : "'" + path + "'") + ")");
    }
}
