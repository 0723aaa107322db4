/*
 * Gives the provider for a provider kind, and the kinds it can supply.
 */
package com.belsatro.mobile.core.interfaces;

import com.belsatro.mobile.core.enums.MobileProvider;

import java.util.List;

public interface IMobileProviderFactory {

    IMobileProvider getProvider(MobileProvider provider);

    List<MobileProvider> getSupportedProviders();
}
