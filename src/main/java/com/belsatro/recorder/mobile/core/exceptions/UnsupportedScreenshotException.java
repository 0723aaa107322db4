/*
 * A RecordingException with one fixed message, raised for a mobile driver that has no screenshot
 * support; it takes no arguments and wraps no cause.
 */
package com.belsatro.recorder.mobile.core.exceptions;

import com.belsatro.recorder.core.domain.exception.RecordingException;

/**
 * The driver cannot take screenshots.
 */
public class UnsupportedScreenshotException extends RecordingException {

    public UnsupportedScreenshotException() {
        super("The mobile driver does not support taking screenshots");
    }
}
