package com.belsatro.recorder.core.constant;

/**
 * The type of a keyword parameter. OBJECT covers untyped or other-typed custom keyword parameters.
 */
public enum ParameterType {
    STRING,
    INT,
    BOOLEAN,
    TEST_OBJECT,
    OBJECT
}
