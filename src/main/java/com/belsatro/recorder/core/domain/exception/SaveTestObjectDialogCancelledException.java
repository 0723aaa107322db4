/*
 * Thrown when the user cancels the save test object dialog; unchecked through RecordingException.
 */
package com.belsatro.recorder.core.domain.exception;

public class SaveTestObjectDialogCancelledException extends RecordingException {
    private static final long serialVersionUID = 1L;

    public SaveTestObjectDialogCancelledException() {
        super("The save test object dialog was cancelled");
    }
}
