package com.belsatro.recorder.mobile.core.exceptions;

import com.belsatro.recorder.core.domain.exception.RecordingException;

/**
 * The folder the screenshot file would go to is not writable.
 */
public class DirectoryNotWritableException extends RecordingException {

    public DirectoryNotWritableException() {
        // Fixed message. No path or cause is kept.
        super("The folder of the screenshot file is not writable");
    }
}
