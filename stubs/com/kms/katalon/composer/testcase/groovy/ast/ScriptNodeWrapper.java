// Stand-in for the host IDE's test case script tree: the imports and the main block of statements.
package com.kms.katalon.composer.testcase.groovy.ast;

import java.util.ArrayList;
import java.util.List;

import com.kms.katalon.composer.testcase.groovy.ast.statements.BlockStatementWrapper;

public class ScriptNodeWrapper {
    /** Lets generated steps call the built-in mobile keywords as "Mobile.<keyword>(...)". */
    private static final String MOBILE_KEYWORDS_IMPORT = "com.kms.katalon.core.mobile.keyword.MobileBuiltInKeywords as Mobile";

    private final List<String> imports = new ArrayList<>();

    private final BlockStatementWrapper block = new BlockStatementWrapper();

    public void addDefaultImports() {
        addImport(MOBILE_KEYWORDS_IMPORT);
    }

    public void addImport(Class<?> type) {
        addImport(type.getName());
    }

    private void addImport(String importText) {
        if (!imports.contains(importText)) {
            imports.add(importText);
        }
    }

    /** The imported class names, each as written after "import ". */
    public List<String> getImports() {
        return imports;
    }

    public BlockStatementWrapper getBlock() {
        return block;
    }
}
