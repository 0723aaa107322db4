/*
 * Signals that the device returned an empty page source. The message is fixed and carries no
 * cause.
 */
package com.belsatro.recorder.mobile.core.exceptions;

import com.belsatro.recorder.core.domain.exception.RecordingException;

/**
 * The device returned no page source.
 */
public class PageSourceCaptureFailedException extends RecordingException {

    public PageSourceCaptureFailedException() {
        super("The device returned an empty page source");
    }
}
