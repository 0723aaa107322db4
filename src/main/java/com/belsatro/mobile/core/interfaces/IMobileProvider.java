package com.belsatro.mobile.core.interfaces;

import com.belsatro.mobile.core.enums.MobileDevicePlatform;

import java.util.List;

public interface IMobileProvider {

    /**
     * Providers whose device is picked by settings (REMOTE, CUSTOM) return an empty list.
     */
    List<IMobileDevice> getDevices(MobileDevicePlatform platform);

    /**
     * Providers without an application catalogue return an empty list.
     */
    List<IMobileApplication> getApplications(MobileDevicePlatform platform);

    IMobileProviderConfiguration getConfiguration();
}
