// Stand-in for the host IDE's test status model.
package com.kms.katalon.core.logging.model;

public class TestStatus {

    public enum TestStatusValue {
        PASSED,
        FAILED,
        ERROR,
        SKIPPED,
        NOT_RUN,
        INCOMPLETE,
        WARNING
    }
}
