package com.belsatro.recorder.mobile.core.models;

import com.belsatro.mobile.core.enums.MobileProvider;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The provider the user works with and one configuration entry per provider; persisted as JSON.
 */
@Getter
@Setter
@NoArgsConstructor
public class MobileRecorderConfiguration {

    private MobileProvider activeProvider;

    /**
     * Keeps providers in insertion order. The setter may replace the map with null, which both
     * accessors below tolerate.
     */
    private Map<MobileProvider, MobileProviderConfiguration> providersConfiguration = new LinkedHashMap<>();

    /**
     * Null when the provider has no entry or there is no provider map.
     */
    public MobileProviderConfiguration getProviderConfiguration(MobileProvider provider) {
        return providersConfiguration != null ? providersConfiguration.get(provider) : null;
    }

    public void setProviderConfiguration(MobileProvider provider, MobileProviderConfiguration configuration) {
        if (providersConfiguration == null) {
            // Recreated here because setProvidersConfiguration(null) can leave the map null.
            providersConfiguration = new LinkedHashMap<>();
        }
        providersConfiguration.put(provider, configuration);
    }
}
