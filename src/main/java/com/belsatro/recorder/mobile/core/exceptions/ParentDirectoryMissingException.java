package com.belsatro.recorder.mobile.core.exceptions;

import com.belsatro.recorder.core.domain.exception.RecordingException;

/**
 * The folder the screenshot file would go to does not exist.
 */
public class ParentDirectoryMissingException extends RecordingException {

    public ParentDirectoryMissingException() {
        // Fixed message. The missing folder's path is not included.
        super("The folder of the screenshot file does not exist");
    }
}
