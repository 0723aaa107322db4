package com.belsatro.recorder.core.domain.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A test case variable; the no-arg constructor is for JSON.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Variable implements IVariable {
    private String name;

    private String defaultValue;
}
