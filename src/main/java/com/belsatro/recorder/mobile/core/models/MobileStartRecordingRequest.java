/*
 * A mutable start request, either built empty and filled by setters or built all at once; Lombok
 * generates the accessors and both constructors.
 */
package com.belsatro.recorder.mobile.core.models;

import com.belsatro.mobile.core.enums.MobileDevicePlatform;
import com.belsatro.mobile.core.enums.MobileProvider;
import com.belsatro.recorder.mobile.core.interfaces.IMobileStartRecordingRequest;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The all-arguments constructor follows field order: provider, device platform, device id,
 * application path, application id, profile name.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class MobileStartRecordingRequest implements IMobileStartRecordingRequest {

    private MobileProvider provider;

    private MobileDevicePlatform devicePlatform;

    private String deviceId;

    private String applicationPath;

    private String applicationId;

    private String profileName;
}
