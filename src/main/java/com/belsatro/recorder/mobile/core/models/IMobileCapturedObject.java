/*
 * A captured object that also reports the mobile device platform it belongs to.
 */
package com.belsatro.recorder.mobile.core.models;

import com.belsatro.mobile.core.enums.MobileDevicePlatform;
import com.belsatro.recorder.core.domain.model.ICapturedObject;

public interface IMobileCapturedObject extends ICapturedObject {

    MobileDevicePlatform getDevicePlatform();
}
