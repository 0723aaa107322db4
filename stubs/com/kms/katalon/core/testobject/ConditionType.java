// Stand-in for the host IDE's test object match conditions.
package com.kms.katalon.core.testobject;

public enum ConditionType {
    EQUALS,
    NOT_EQUAL,
    CONTAINS,
    NOT_CONTAIN,
    STARTS_WITH,
    ENDS_WITH,
    MATCHES_REGEX,
    NOT_MATCH_REGEX,
    EXPRESSION
}
