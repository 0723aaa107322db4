package com.belsatro.recorder.mobile.core.exceptions;

import com.belsatro.recorder.core.domain.exception.RecordingException;

/**
 * Neither the request nor the desired capabilities name an application.
 */
public class MissingAppConfigurationException extends RecordingException {

    public MissingAppConfigurationException() {
        // Fixed message listing every place an application can be named.
        super("No application is configured: give an application path or id, or set app, appPackage or bundleId in the desired capabilities");
    }
}
