/*
 * Signals a device operation attempted with no mobile driver running. The message is fixed and
 * carries no details.
 */
package com.belsatro.recorder.mobile.core.exceptions;

import com.belsatro.recorder.core.domain.exception.RecordingException;

/**
 * No mobile driver is running.
 */
public class DriverNotInitializedException extends RecordingException {

    public DriverNotInitializedException() {
        super("The mobile driver is not initialized: no recording session is running");
    }
}
