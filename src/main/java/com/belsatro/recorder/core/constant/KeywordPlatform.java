package com.belsatro.recorder.core.constant;

/**
 * Where a keyword comes from: the built-in mobile keywords or the project's custom keywords.
 */
public enum KeywordPlatform {
    MOBILE,
    CUSTOM
}
