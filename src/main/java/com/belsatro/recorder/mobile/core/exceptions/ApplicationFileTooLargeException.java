package com.belsatro.recorder.mobile.core.exceptions;

import com.belsatro.recorder.core.domain.exception.RecordingException;

/**
 * The application file is larger than the upload limit.
 */
public class ApplicationFileTooLargeException extends RecordingException {

    public ApplicationFileTooLargeException(String path, long size, long limit) {
        // Sizes are in bytes, e.g. size 300000000 against a limit of 200000000.
        super("The application file " + path + " is " + size + " bytes, more than the limit of " + limit + " bytes");
    }
}
