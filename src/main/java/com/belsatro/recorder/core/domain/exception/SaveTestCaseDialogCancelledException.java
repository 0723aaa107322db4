/*
 * Thrown when the user cancels the save test case dialog; unchecked through RecordingException.
 */
package com.belsatro.recorder.core.domain.exception;

public class SaveTestCaseDialogCancelledException extends RecordingException {
    private static final long serialVersionUID = 1L;

    public SaveTestCaseDialogCancelledException() {
        super("The save test case dialog was cancelled");
    }
}
