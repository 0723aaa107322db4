package com.belsatro.mobile.core.interfaces;

/**
 * Marker for the settings a mobile provider is configured with.
 */
public interface IMobileProviderConfiguration {
}
