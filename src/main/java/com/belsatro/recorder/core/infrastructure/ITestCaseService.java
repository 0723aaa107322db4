package com.belsatro.recorder.core.infrastructure;

import com.belsatro.recorder.core.domain.model.IStep;
import com.kms.katalon.composer.testcase.groovy.ast.ScriptNodeWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.statements.StatementWrapper;

/**
 * Implemented by TestCaseService, which writes a Mobile or CustomKeywords call for each step.
 */
public interface ITestCaseService {
    /**
     * One script statement calling the step's keyword with its arguments.
     */
    StatementWrapper generateTestStep(IStep step, ScriptNodeWrapper scriptNode);
}
