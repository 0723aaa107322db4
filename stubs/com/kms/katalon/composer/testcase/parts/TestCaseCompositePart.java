// Stand-in for the host IDE's test case editor: the manual view plus the script file it saves to.
package com.kms.katalon.composer.testcase.parts;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

import com.kms.katalon.composer.testcase.groovy.ast.ScriptNodeWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.parser.GroovyWrapperParser;
import com.kms.katalon.composer.testcase.model.TestCaseTreeTableInput;
import com.kms.katalon.entity.testcase.TestCaseEntity;

public class TestCaseCompositePart {
    private final TestCaseEntity testCase;

    private final TestCasePart childTestCasePart;

    private ScriptNodeWrapper scriptNode;

    private boolean scriptContentManual;

    public TestCaseCompositePart(TestCaseEntity testCase, ScriptNodeWrapper scriptNode) {
        this.testCase = testCase;
        this.scriptNode = scriptNode;
        this.childTestCasePart = new TestCasePart(new TestCaseTreeTableInput(scriptNode));
    }

    /** The script of a test case is "<name>.groovy" beside its "<name>.tc" file. */
    public static File getScriptFile(TestCaseEntity testCase) {
        return new File(testCase.getParentFolder().getProject().getFolderLocation(),
                testCase.getIdForDisplay().replace("/", File.separator) + ".groovy");
    }

    public TestCaseEntity getTestCase() {
        return testCase;
    }

    public TestCasePart getChildTestCasePart() {
        return childTestCasePart;
    }

    public void setScriptContentToManual() {
        scriptContentManual = true;
    }

    public boolean isScriptContentManual() {
        return scriptContentManual;
    }

    public void changeScriptNode(ScriptNodeWrapper scriptNode) {
        this.scriptNode = scriptNode;
    }

    public void recorderSave(boolean isNewTestCase) throws Exception {
        StringBuilder sb = new StringBuilder();
        new GroovyWrapperParser(sb).parseGroovyAstIntoScript(scriptNode);
        FileUtils.writeStringToFile(getScriptFile(testCase), sb.toString(), StandardCharsets.UTF_8);
        childTestCasePart.getTreeTableInput().setChanged(false);
    }
}
