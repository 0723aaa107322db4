/*
 * A device a provider lists for a platform, with an id and a name.
 */
package com.belsatro.mobile.core.interfaces;

import com.belsatro.mobile.core.enums.MobileDevicePlatform;

public interface IMobileDevice {

    String getId();

    String getName();

    MobileDevicePlatform getPlatform();
}
