package com.belsatro.recorder.core.domain.model;

import com.belsatro.recorder.core.constant.AttributeConditionOperator;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One attribute (or xpath) of a captured object; the no-arg constructor is for JSON.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CapturedObjectAttribute implements ICapturedObjectAttribute {
    private String name;

    private AttributeConditionOperator operator;

    private String value;

    /**
     * Boxed, so it is null when the JSON has no enabled key.
     */
    private Boolean enabled;
}
