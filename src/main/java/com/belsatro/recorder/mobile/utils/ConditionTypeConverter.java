/*
 * Maps the recorder's AttributeConditionOperator to Katalon's ConditionType and back, pairing each
 * of the nine listed constants with the one of the same name. CapturedObjectConverter uses
 * toConditionType when it builds test-object properties. The two switches mirror each other, so
 * toOperator(toConditionType(x)) returns x for each listed operator.
 */
package com.belsatro.recorder.mobile.utils;

import com.belsatro.recorder.core.constant.AttributeConditionOperator;
import com.kms.katalon.core.testobject.ConditionType;

public class ConditionTypeConverter {

    public static ConditionType toConditionType(AttributeConditionOperator matchCondition) {
        // Null passes through as null instead of failing. A captured attribute with no operator
        // therefore yields a property with a null condition type.
        if (matchCondition == null) {
            return null;
        }
        switch (matchCondition) {
            case EQUALS:
                return ConditionType.EQUALS;
            case NOT_EQUAL:
                return ConditionType.NOT_EQUAL;
            case CONTAINS:
                return ConditionType.CONTAINS;
            case NOT_CONTAIN:
                return ConditionType.NOT_CONTAIN;
            case STARTS_WITH:
                return ConditionType.STARTS_WITH;
            case ENDS_WITH:
                return ConditionType.ENDS_WITH;
            case MATCHES_REGEX:
                return ConditionType.MATCHES_REGEX;
            case NOT_MATCH_REGEX:
                return ConditionType.NOT_MATCH_REGEX;
            case EXPRESSION:
                return ConditionType.EXPRESSION;
            // Only a constant not listed above reaches this line. A constant added to one enum
            // needs a case here and its mirror in toOperator, or conversion throws.
            default:
                throw new IllegalArgumentException("Unsupported MatchCondition: " + matchCondition);
        }
    }

    public static AttributeConditionOperator toOperator(ConditionType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case EQUALS:
                return AttributeConditionOperator.EQUALS;
            case NOT_EQUAL:
                return AttributeConditionOperator.NOT_EQUAL;
            case CONTAINS:
                return AttributeConditionOperator.CONTAINS;
            case NOT_CONTAIN:
                return AttributeConditionOperator.NOT_CONTAIN;
            case STARTS_WITH:
                return AttributeConditionOperator.STARTS_WITH;
            case ENDS_WITH:
                return AttributeConditionOperator.ENDS_WITH;
            case MATCHES_REGEX:
                return AttributeConditionOperator.MATCHES_REGEX;
            case NOT_MATCH_REGEX:
                return AttributeConditionOperator.NOT_MATCH_REGEX;
            case EXPRESSION:
                return AttributeConditionOperator.EXPRESSION;
            // Same guard as in toConditionType, for ConditionType constants outside the nine
            // handled.
            default:
                throw new IllegalArgumentException("Unsupported ConditionType: " + type);
        }
    }
}
