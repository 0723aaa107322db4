package com.belsatro.recorder.core.domain.model;

import com.belsatro.recorder.core.constant.ParameterType;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * One typed keyword parameter; a keyword's single parameters, in order, form its signature.
 */
@Getter
@AllArgsConstructor
@ToString
public class SingleParameter implements IParameter {
    private final String name;

    private final ParameterType type;
}
