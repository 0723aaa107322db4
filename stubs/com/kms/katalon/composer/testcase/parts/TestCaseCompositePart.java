// Stand-in for the host IDE's test case editor: the manual view; saving writes the script file and the test case file (variables).
package com.kms.katalon.composer.testcase.parts;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

import com.kms.katalon.composer.testcase.groovy.ast.ScriptNodeWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.parser.GroovyWrapperParser;
import com.kms.katalon.composer.testcase.model.TestCaseTreeTableInput;
import com.kms.katalon.controller.TestCaseController;
import com.kms.katalon.entity.testcase.TestCaseEntity;

public class TestCaseCompositePart {
    private final TestCaseEntity testCase;

    private final TestCasePart childTestCasePart;

    private ScriptNodeWrapper scriptNode;

    public TestCaseCompositePart(TestCaseEntity testCase, ScriptNodeWrapper scriptNode) {
        this.testCase = testCase;
        this.scriptNode = scriptNode;
        this.childTestCasePart = new TestCasePart(new TestCaseTreeTableInput(scriptNode), testCase.getVariables());
    }

    /** The script of a test case is "<name>.groovy" beside its "<name>.tc" file. */
    public static File getScriptFile(TestCaseEntity testCase) {
        return new File(testCase.getParentFolder().getLocation(), testCase.getName() + ".groovy");
    }

    public TestCasePart getChildTestCasePart() {
        return childTestCasePart;
    }

    /** The stand-in has only the manual view. */
    public void setScriptContentToManual() {
    }

    public void changeScriptNode(ScriptNodeWrapper scriptNode) {
        this.scriptNode = scriptNode;
    }

    public void recorderSave(boolean isNewTestCase) throws Exception {
        StringBuilder sb = new StringBuilder();
        new GroovyWrapperParser(sb).parseGroovyAstIntoScript(scriptNode);
        FileUtils.writeStringToFile(getScriptFile(testCase), sb.toString(), StandardCharsets.UTF_8);
        TestCaseController.getInstance().updateTestCase(testCase);
        childTestCasePart.getTreeTableInput().setChanged(false);
    }
}
