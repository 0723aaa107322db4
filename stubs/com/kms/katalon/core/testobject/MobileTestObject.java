// Stand-in for the host IDE's mobile test object: platform, default locator strategy and a value per strategy.
package com.kms.katalon.core.testobject;

import com.kms.katalon.core.enums.mobile.LocatorStrategy;
import com.kms.katalon.core.enums.mobile.MobilePlatform;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class MobileTestObject extends TestObject {
    private MobilePlatform platform;
    private LocatorStrategy locatorStrategy;
    private Map<LocatorStrategy, String> locatorCollection = new HashMap<>();

    public MobileTestObject(String objectId) {
        super(objectId);
    }

    public void setLocatorValue(LocatorStrategy strategy, String value) {
        locatorCollection.put(strategy, value);
    }

    public String getLocatorValue(LocatorStrategy strategy) {
        return locatorCollection.get(strategy);
    }
}
