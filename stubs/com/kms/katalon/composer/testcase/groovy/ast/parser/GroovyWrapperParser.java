// Stand-in for the host IDE's converter between test case script text and its script tree (one statement a line).
package com.kms.katalon.composer.testcase.groovy.ast.parser;

import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.control.CompilationUnit;
import org.codehaus.groovy.control.Phases;

import com.kms.katalon.composer.testcase.exceptions.GroovyParsingException;
import com.kms.katalon.composer.testcase.groovy.ast.ScriptNodeWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.statements.BlockStatementWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.statements.ExpressionStatementWrapper;
import com.kms.katalon.composer.testcase.groovy.ast.statements.StatementWrapper;

public class GroovyWrapperParser {
    private static final String IMPORT = "import ";

    private static final String COMMENT = "// ";

    private final StringBuilder sb;

    public GroovyWrapperParser(StringBuilder sb) {
        this.sb = sb;
    }

    /** Writes the imports, then one line per statement; a disabled statement is written as a comment. */
    public void parseGroovyAstIntoScript(ScriptNodeWrapper scriptNode) {
        for (String importText : scriptNode.getImports()) {
            sb.append(IMPORT).append(importText).append('\n');
        }
        sb.append('\n');
        writeBlock(scriptNode.getBlock());
    }

    private void writeBlock(BlockStatementWrapper block) {
        for (StatementWrapper statement : block.getAstChildren()) {
            if (statement instanceof BlockStatementWrapper) {
                writeBlock((BlockStatementWrapper) statement);
            } else {
                ExpressionStatementWrapper expression = (ExpressionStatementWrapper) statement;
                sb.append(expression.isDisabled() ? COMMENT : "").append(expression.getText()).append('\n');
            }
        }
    }

    /** Reads script text written as above back into a script tree; the text must be valid Groovy. */
    public static ScriptNodeWrapper parseGroovyScriptIntoNodeWrapper(String script) throws GroovyParsingException {
        try {
            CompilationUnit unit = new CompilationUnit();
            unit.addSource("Script.groovy", script);
            unit.compile(Phases.CONVERSION);
        } catch (CompilationFailedException e) {
            throw new GroovyParsingException("Invalid Groovy script: " + e.getMessage(), e);
        }
        ScriptNodeWrapper scriptNode = new ScriptNodeWrapper();
        for (String line : script.split("\\R")) {
            String text = line.trim();
            if (text.isEmpty()) {
                continue;
            }
            if (text.startsWith(IMPORT)) {
                scriptNode.getImports().add(text.substring(IMPORT.length()).trim());
            } else if (text.startsWith(COMMENT)) {
                ExpressionStatementWrapper statement = new ExpressionStatementWrapper(text.substring(COMMENT.length()));
                statement.disable();
                scriptNode.getBlock().addChild(statement);
            } else {
                scriptNode.getBlock().addChild(new ExpressionStatementWrapper(text));
            }
        }
        return scriptNode;
    }
}
