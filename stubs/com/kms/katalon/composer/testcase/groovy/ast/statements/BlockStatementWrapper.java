// Stand-in for the host IDE's script block: an ordered list of statements.
package com.kms.katalon.composer.testcase.groovy.ast.statements;

import java.util.ArrayList;
import java.util.List;

public class BlockStatementWrapper extends StatementWrapper {
    private final List<StatementWrapper> children = new ArrayList<>();

    public void addChild(StatementWrapper child) {
        children.add(child);
    }

    public List<StatementWrapper> getAstChildren() {
        return children;
    }
}
