package com.belsatro.recorder.core.domain.exception;

/**
 * Loading or saving the recorder configuration failed.
 */
public class RecorderPreferencesException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Checked, unlike RecordingException, so callers must handle or declare it.
     */
    public RecorderPreferencesException(String message, Throwable cause) {
        super(message, cause);
    }
}
