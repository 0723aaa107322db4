/*
 * Keyword reference fixed at construction: a final name and platform, with getters and a toString
 * that shows both.
 */
package com.belsatro.recorder.core.domain.model;

import com.belsatro.recorder.core.constant.KeywordPlatform;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@Getter
@AllArgsConstructor
@ToString
public class KeywordRef implements IKeywordRef {
    private final String name;

    private final KeywordPlatform platform;
}
