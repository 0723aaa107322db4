package com.belsatro.mobile.core.enums;

/**
 * Where the recording device comes from.
 */
public enum MobileProvider {
    /**
     * Each constant has one shared provider instance in MobileProviderFactory.
     */
    LOCAL,
    REMOTE,
    CUSTOM,
    TESTCLOUD
}
