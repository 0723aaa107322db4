/*
 * Builds the Groovy source line for one recorded step. It picks the call prefix from the keyword's
 * platform, turns each argument into a literal and wraps the finished call text in an expression
 * statement.
 */
package com.belsatro.recorder.core.infrastructure;

import com.belsatro.recorder.core.constant.KeywordPlatform;
import com.belsatro.recorder.core.constant.ParameterType;
import com.belsatro.recorder.core.domain.model.IKeywordRef;
import com.belsatro.recorder.core.domain.model.IParameter;
import com.belsatro.recorder.core.domain.model.IStep;
import com.belsatro.recorder.core.domain.model.SingleParameter;
import com.kms.katalon.composer.testcase.groovy.ast.ScriptNodeWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.statements.ExpressionStatementWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.statements.StatementWrapper;

import java.util.List;
import java.util.StringJoiner;

public class TestCaseService implements ITestCaseService {

    /** e.g. Mobile.tap(findTestObject('Button'), 10) or CustomKeywords.'pkg.Class.method'('a'). */
    @Override
    public StatementWrapper generateTestStep(IStep step, ScriptNodeWrapper scriptNode) {
        IKeywordRef ref = step.getKeywordDefinition().getKeywordRef();
        List<IParameter> parameters = step.getKeywordDefinition().getParameters();
        List<Object> arguments = step.getArguments();
        // The custom keyword name is quoted because it contains dots, as in 'pkg.Class.method'. A
        // built-in name follows Mobile. bare.
        StringJoiner call = new StringJoiner(", ", (ref.getPlatform() == KeywordPlatform.CUSTOM
                ? "CustomKeywords." + quote(ref.getName()) : "Mobile." + ref.getName()) + "(", ")");
        for (int i = 0; i < arguments.size(); i++) {
            Object argument = arguments.get(i);
            // Numbers and booleans are written bare. Anything else, enums and characters included,
            // becomes a quoted string of its toString.
            String literal = argument == null ? "null"
                    : argument instanceof Number || argument instanceof Boolean ? argument.toString()
                    : quote(argument.toString());
            // An argument past the end of the parameter list, or whose parameter is not a
            // SingleParameter, stays a plain literal. A TEST_OBJECT argument "Button" becomes
            // findTestObject('Button').
            boolean testObject = i < parameters.size() && parameters.get(i) instanceof SingleParameter parameter
                    && parameter.getType() == ParameterType.TEST_OBJECT;
            call.add(testObject ? "findTestObject(" + literal + ")" : literal);
        }
        return new ExpressionStatementWrapper(call.toString());
    }

    /** A one-line single-quoted Groovy string. */
    private static String quote(String text) {
        // Backslashes are escaped first, so the backslashes added afterwards for quotes and line
        // breaks are not doubled. For example, it's becomes 'it\'s'.
        return "'" + text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r") + "'";
    }
}
