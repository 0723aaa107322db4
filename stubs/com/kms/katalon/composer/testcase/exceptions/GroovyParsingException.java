// Stand-in for the host IDE's error for test case script text that is not valid Groovy.
package com.kms.katalon.composer.testcase.exceptions;

public class GroovyParsingException extends Exception {
    private static final long serialVersionUID = 1L;

    public GroovyParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
