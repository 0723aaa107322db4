// Stand-in for the host IDE's failure of a test step.
package com.kms.katalon.core.exception;

public class StepFailedException extends RuntimeException {

    public StepFailedException(String message) {
        super(message);
    }

    public StepFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
