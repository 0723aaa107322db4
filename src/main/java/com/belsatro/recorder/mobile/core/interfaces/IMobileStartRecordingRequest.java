/*
 * Read-only parameters for starting a mobile recording, naming the provider, the device and the
 * application. The interface has getters only, so it has no way to change them.
 */
package com.belsatro.recorder.mobile.core.interfaces;

import com.belsatro.mobile.core.enums.MobileDevicePlatform;
import com.belsatro.mobile.core.enums.MobileProvider;

public interface IMobileStartRecordingRequest {

    MobileProvider getProvider();

    MobileDevicePlatform getDevicePlatform();

    String getDeviceId();

    String getApplicationPath();

    String getApplicationId();

    String getProfileName();
}
