package com.belsatro.recorder.core.domain.exception;

/**
 * Unchecked, because it is thrown inside lambdas and job bodies.
 */
public class RecordingException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public RecordingException(String message) {
        super(message);
    }

    /**
     * Keeps the cause, such as the IOException of a failed settings read.
     */
    public RecordingException(String message, Throwable cause) {
        super(message, cause);
    }
}
