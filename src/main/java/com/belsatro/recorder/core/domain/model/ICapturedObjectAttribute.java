/*
 * Read view of a captured attribute in which only the enabled flag can be changed.
 */
package com.belsatro.recorder.core.domain.model;

import com.belsatro.recorder.core.constant.AttributeConditionOperator;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Lets Jackson read this interface from JSON as a CapturedObjectAttribute.
 */
@JsonDeserialize(as = CapturedObjectAttribute.class)
public interface ICapturedObjectAttribute {
    String getName();

    String getValue();

    AttributeConditionOperator getOperator();

    Boolean getEnabled();

    void setEnabled(Boolean enabled);
}
