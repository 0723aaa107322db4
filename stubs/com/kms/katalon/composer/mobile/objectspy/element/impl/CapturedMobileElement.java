// Stand-in for the host IDE's object spy element: a mobile element captured on the device.
package com.kms.katalon.composer.mobile.objectspy.element.impl;

import java.util.HashMap;
import java.util.Map;

import com.kms.katalon.core.enums.mobile.LocatorStrategy;
import com.kms.katalon.core.enums.mobile.MobilePlatform;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class CapturedMobileElement {
    private String scriptId;

    private String name;

    private MobilePlatform platform;

    private LocatorStrategy locatorStrategy;

    private Map<LocatorStrategy, String> locatorCollection = new HashMap<>();

    private Map<String, String> attributes = new HashMap<>();

    private boolean conflicted;
}
