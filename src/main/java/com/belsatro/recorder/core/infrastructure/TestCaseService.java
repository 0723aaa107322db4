package com.belsatro.recorder.core.infrastructure;

import com.belsatro.recorder.core.domain.model.IStep;
import com.kms.katalon.composer.testcase.groovy.ast.ScriptNodeWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.statements.StatementWrapper;

public class TestCaseService implements ITestCaseService {

    @Override
    public StatementWrapper generateTestStep(IStep step, ScriptNodeWrapper scriptNode) {
        throw new UnsupportedOperationException("TODO");
    }
}
