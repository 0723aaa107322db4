/*
 * Creates all four providers once, in the constructor, and serves them from a map keyed by
 * provider kind.
 */
package com.belsatro.mobile.models;

import com.belsatro.mobile.core.enums.MobileProvider;
import com.belsatro.mobile.core.interfaces.IMobileProvider;
import com.belsatro.mobile.core.interfaces.IMobileProviderFactory;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one provider of each kind, so every caller sees the same live provider and configuration.
 */
public class MobileProviderFactory implements IMobileProviderFactory {

    /**
     * EnumMap keeps keys in enum order, so the supported providers are listed as LOCAL, REMOTE,
     * CUSTOM, TESTCLOUD.
     */
    private final Map<MobileProvider, IMobileProvider> providers = new EnumMap<>(MobileProvider.class);

    public MobileProviderFactory() {
        providers.put(MobileProvider.LOCAL, new LocalProvider());
        providers.put(MobileProvider.REMOTE, new RemoteProvider());
        providers.put(MobileProvider.CUSTOM, new CustomProvider());
        providers.put(MobileProvider.TESTCLOUD, new com.kms.katalon.testcloud.service.TestCloudProvider());
    }

    @Override
    public IMobileProvider getProvider(MobileProvider provider) {
        // The same instance is returned on every call; each constant of MobileProvider has an
        // entry.
        return providers.get(provider);
    }

    @Override
    public List<MobileProvider> getSupportedProviders() {
        // Returns a copy, so callers cannot change the factory's map.
        return new ArrayList<>(providers.keySet());
    }
}
