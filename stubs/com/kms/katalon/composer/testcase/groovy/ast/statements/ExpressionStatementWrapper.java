// Stand-in for the host IDE's script statement made of one expression, e.g. "Mobile.tap(findTestObject('Button'), 10)".
package com.kms.katalon.composer.testcase.groovy.ast.statements;

public class ExpressionStatementWrapper extends StatementWrapper {
    private final String text;

    private boolean disabled;

    public ExpressionStatementWrapper(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void disable() {
        disabled = true;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
