/*
 * A keyword: its reference together with its parameters in order.
 */
package com.belsatro.recorder.core.domain.model;

import java.util.List;

public interface IKeywordDefinition {
    IKeywordRef getKeywordRef();

    List<IParameter> getParameters();
}
