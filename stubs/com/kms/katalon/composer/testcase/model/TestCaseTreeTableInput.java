// Stand-in for the host IDE's test case editor model: the script tree shown in the manual view.
package com.kms.katalon.composer.testcase.model;

import com.kms.katalon.composer.testcase.groovy.ast.ScriptNodeWrapper;

public class TestCaseTreeTableInput {
    private final ScriptNodeWrapper mainClassNode;

    private boolean changed;

    public TestCaseTreeTableInput(ScriptNodeWrapper mainClassNode) {
        this.mainClassNode = mainClassNode;
    }

    public ScriptNodeWrapper getMainClassNode() {
        return mainClassNode;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public enum NodeAddType {
        Add
    }
}
