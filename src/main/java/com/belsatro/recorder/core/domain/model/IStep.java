/*
 * A recorded step: its keyword, the arguments it is called with, and whether it is disabled.
 */
package com.belsatro.recorder.core.domain.model;

import java.util.List;

public interface IStep {
    List<Object> getArguments();

    void setArguments(List<Object> arguments);

    IKeywordDefinition getKeywordDefinition();

    void setKeywordDefinition(IKeywordDefinition keywordDefinition);

    boolean isDisabled();
}
