/*
 * Names a keyword and the platform, mobile or custom, it belongs to.
 */
package com.belsatro.recorder.core.domain.model;

import com.belsatro.recorder.core.constant.KeywordPlatform;

public interface IKeywordRef {
    String getName();

    KeywordPlatform getPlatform();
}
