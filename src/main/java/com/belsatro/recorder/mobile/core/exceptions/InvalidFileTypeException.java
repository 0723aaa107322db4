package com.belsatro.recorder.mobile.core.exceptions;

import com.belsatro.recorder.core.domain.exception.RecordingException;

/**
 * The screenshot file is not a PNG file.
 */
public class InvalidFileTypeException extends RecordingException {

    public InvalidFileTypeException() {
        // Fixed message naming .png. The rejected path is not kept.
        super("The screenshot file must have the .png extension");
    }
}
