/*
 * A keyword parameter, seen here only by its name.
 */
package com.belsatro.recorder.core.domain.model;

public interface IParameter {
    String getName();
}
