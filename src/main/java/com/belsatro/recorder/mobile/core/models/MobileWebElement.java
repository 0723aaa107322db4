package com.belsatro.recorder.mobile.core.models;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The on-screen bounds of a matched element.
 */
@Getter
@AllArgsConstructor
public class MobileWebElement {

    private final int x;

    private final int y;

    /**
     * Width and height, not the right and bottom edges.
     */
    private final int width;

    private final int height;
}
