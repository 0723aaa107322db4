// Stand-in for the host IDE's base of the statements in a test case script tree.
package com.kms.katalon.composer.testcase.groovy.ast.statements;

public abstract class StatementWrapper {
}
