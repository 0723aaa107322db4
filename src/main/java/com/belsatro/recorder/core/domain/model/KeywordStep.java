package com.belsatro.recorder.core.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A recorded step: a keyword and the arguments it is called with.
 */
@Getter
@Setter
@ToString
public class KeywordStep implements IStep {
    /**
     * The Lombok getter returns this same list, so changes made through it reach the step.
     */
    private List<Object> arguments = new ArrayList<>();

    private IKeywordDefinition keywordDefinition;

    private boolean disabled;

    /**
     * Keeps a mutable copy, because saving a test case rewrites arguments in place while callers
     * pass immutable lists (List.of, Stream.toList).
     */
    @Override
    public void setArguments(List<Object> arguments) {
        this.arguments = new ArrayList<>(arguments);
    }
}
