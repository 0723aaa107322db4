/*
 * A named variable with a default value, read from JSON as a Variable.
 */
package com.belsatro.recorder.core.domain.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(as = Variable.class)
public interface IVariable {
    String getName();

    String getDefaultValue();
}
