package com.belsatro.recorder.mobile.core.exceptions;

import com.belsatro.recorder.core.domain.exception.RecordingException;

/**
 * The screenshot file path is empty or not a valid path.
 */
public class InvalidPathFormatException extends RecordingException {

    public InvalidPathFormatException() {
        super("The screenshot file path is empty");
    }

    /**
     * The cause must not be null, because its message is appended. The no-argument form covers an
     * empty path.
     */
    public InvalidPathFormatException(Throwable cause) {
        super("The screenshot file path is not a valid path: " + cause.getMessage(), cause);
    }
}
