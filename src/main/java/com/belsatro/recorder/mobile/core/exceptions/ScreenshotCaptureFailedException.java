package com.belsatro.recorder.mobile.core.exceptions;

import com.belsatro.recorder.core.domain.exception.RecordingException;

/**
 * The device screenshot could not be taken.
 */
public class ScreenshotCaptureFailedException extends RecordingException {

    public ScreenshotCaptureFailedException() {
        // Fixed message, with no cause. The underlying failure is not kept.
        super("The device screenshot could not be captured");
    }
}
