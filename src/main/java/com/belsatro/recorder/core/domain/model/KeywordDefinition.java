/*
 * Keyword definition fixed at construction: final fields with getters only, and the list is stored
 * as it was passed in.
 */
package com.belsatro.recorder.core.domain.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@Getter
@AllArgsConstructor
@ToString
public class KeywordDefinition implements IKeywordDefinition {
    private final IKeywordRef keywordRef;

    private final List<IParameter> parameters;
}
