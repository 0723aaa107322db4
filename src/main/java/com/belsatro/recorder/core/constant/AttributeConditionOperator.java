package com.belsatro.recorder.core.constant;

/**
 * How a captured attribute's value is matched; one constant per host IDE condition type.
 */
public enum AttributeConditionOperator {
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
