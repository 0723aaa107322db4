/*
 * Signals that the screenshot target file already exists. The fixed message names no path.
 */
package com.belsatro.recorder.mobile.core.exceptions;

import com.belsatro.recorder.core.domain.exception.RecordingException;

/**
 * The screenshot file already exists.
 */
public class FileAlreadyExistsException extends RecordingException {

    public FileAlreadyExistsException() {
        super("The screenshot file already exists");
    }
}
