/*
 * Outcome of a run; recorder playback returns PASSED, FAILED, ERROR or INCOMPLETE.
 */
package com.belsatro.execution.model;

public enum ExecutionTestResult {
    PASSED,
    FAILED,
    ERROR,
    SKIPPED,
    NOT_RUN,
    INCOMPLETE,
    WARNING
}
