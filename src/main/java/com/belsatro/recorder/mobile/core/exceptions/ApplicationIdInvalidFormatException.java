package com.belsatro.recorder.mobile.core.exceptions;

import com.belsatro.mobile.core.enums.MobileDevicePlatform;
import com.belsatro.recorder.core.domain.exception.RecordingException;

/**
 * The application id does not have the form the platform requires.
 */
public class ApplicationIdInvalidFormatException extends RecordingException {

    public ApplicationIdInvalidFormatException(String id, MobileDevicePlatform platform) {
        // The id is quoted so leading or trailing spaces stay visible in the message.
        super("The application id '" + id + "' is not a valid " + platform + " application id");
    }
}
