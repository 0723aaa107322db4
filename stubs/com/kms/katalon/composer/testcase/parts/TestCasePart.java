// Stand-in for the host IDE's manual view of a test case: its statements, imports and variables.
package com.kms.katalon.composer.testcase.parts;

import java.util.List;

import com.kms.katalon.composer.testcase.groovy.ast.statements.StatementWrapper;
import com.kms.katalon.composer.testcase.model.TestCaseTreeTableInput;
import com.kms.katalon.composer.testcase.model.TestCaseTreeTableInput.NodeAddType;
import com.kms.katalon.entity.variable.VariableEntity;

public class TestCasePart {
    private final TestCaseTreeTableInput treeTableInput;

    private final List<VariableEntity> variables;

    /** The variables are the test case's own list, so adding here changes the test case. */
    public TestCasePart(TestCaseTreeTableInput treeTableInput, List<VariableEntity> variables) {
        this.treeTableInput = treeTableInput;
        this.variables = variables;
    }

    public void clearAndAddStatementsToMainBlock(List<StatementWrapper> statements, NodeAddType addType,
            boolean commit) {
        treeTableInput.getMainClassNode().getBlock().getAstChildren().clear();
        addStatementsToMainBlock(statements, addType, commit);
    }

    /** With nothing selected in the view, the statements are added at the end of the block. */
    public void addStatementsToMainBlock(List<StatementWrapper> statements, NodeAddType addType, boolean commit) {
        treeTableInput.getMainClassNode().getBlock().getAstChildren().addAll(statements);
    }

    public void addImports(List<String> imports) {
        List<String> current = treeTableInput.getMainClassNode().getImports();
        imports.stream().filter(i -> !current.contains(i)).forEach(current::add);
    }

    public TestCaseTreeTableInput getTreeTableInput() {
        return treeTableInput;
    }

    /** Variable names are unique in a test case: a new variable replaces the one of the same name. */
    public void addVariables(VariableEntity[] newVariables) {
        for (VariableEntity variable : newVariables) {
            variables.removeIf(v -> v.getName().equals(variable.getName()));
            variables.add(variable);
        }
    }
}
