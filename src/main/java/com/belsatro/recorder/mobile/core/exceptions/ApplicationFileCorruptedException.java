package com.belsatro.recorder.mobile.core.exceptions;

import com.belsatro.recorder.core.domain.exception.RecordingException;

/**
 * The application file is empty or cannot be read.
 */
public class ApplicationFileCorruptedException extends RecordingException {

    public ApplicationFileCorruptedException(String path) {
        // Empty and unreadable files share this one message. The path is shown as given.
        super("The application file is empty or cannot be read: " + path);
    }
}
