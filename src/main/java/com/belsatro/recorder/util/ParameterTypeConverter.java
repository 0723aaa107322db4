package com.belsatro.recorder.util;

import com.belsatro.recorder.core.constant.ParameterType;
import com.kms.katalon.core.testobject.TestObject;

/**
 * Maps a keyword parameter type to the Java class of the keyword method's parameter, so the
 * method can be found by reflection.
 */
public class ParameterTypeConverter {

    public static Class<?> toClass(ParameterType type) {
        // A null type throws NullPointerException from the switch itself.
        switch (type) {
            case STRING:
                return String.class;
            // Primitive classes, so the lookup matches methods declared with int or boolean, not
            // Integer or Boolean.
            case INT:
                return int.class;
            case BOOLEAN:
                return boolean.class;
            case TEST_OBJECT:
                return TestObject.class;
            case OBJECT:
                return Object.class;
            default:
                throw new IllegalArgumentException("Unsupported ParameterType: " + type);
        }
    }
}
