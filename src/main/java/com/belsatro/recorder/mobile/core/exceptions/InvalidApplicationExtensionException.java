/*
 * Signals an application file whose extension the platform rejects. The message lists the
 * extensions that platform accepts.
 */
package com.belsatro.recorder.mobile.core.exceptions;

import com.belsatro.mobile.core.enums.MobileDevicePlatform;
import com.belsatro.recorder.core.domain.exception.RecordingException;

/**
 * The application file has an extension the platform does not accept.
 */
public class InvalidApplicationExtensionException extends RecordingException {

    public InvalidApplicationExtensionException(String path, MobileDevicePlatform platform) {
        // Any platform other than ANDROID, including null, is told .ipa or .app.
        super("The application file " + path + " does not have an extension accepted for " + platform + " ("
                + (platform == MobileDevicePlatform.ANDROID ? ".apk" : ".ipa or .app") + ")");
    }
}
