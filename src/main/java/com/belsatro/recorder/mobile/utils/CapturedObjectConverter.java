/*
 * Turns one recorded mobile ICapturedObject into three Katalon-side forms: a runtime
 * MobileTestObject, a repository MobileElementEntity and an object-spy CapturedMobileElement. Each
 * static method rejects null, casts the input to IMobileCapturedObject to read its device
 * platform, then copies name, locators and attributes. Only toMobileTestObject routes locator and
 * operator values through LocatorStrategyConverter and ConditionTypeConverter. The other two match
 * enum constants by name with valueOf. No state is kept, so the methods can be called in any
 * order.
 */
package com.belsatro.recorder.mobile.utils;

import com.belsatro.recorder.core.constant.LocatorType;
import com.belsatro.recorder.core.domain.model.ICapturedObject;
import com.belsatro.recorder.core.domain.model.ICapturedObjectAttribute;
import com.belsatro.recorder.mobile.core.models.IMobileCapturedObject;
import com.kms.katalon.composer.mobile.objectspy.element.impl.CapturedMobileElement;
import com.kms.katalon.core.enums.mobile.LocatorStrategy;
import com.kms.katalon.core.enums.mobile.MobilePlatform;
import com.kms.katalon.core.testobject.ConditionType;
import com.kms.katalon.core.testobject.MobileTestObject;
import com.kms.katalon.core.testobject.TestObjectProperty;
import com.kms.katalon.core.testobject.TestObjectXpath;
import com.kms.katalon.entity.repository.MobileElementEntity;
import com.kms.katalon.entity.repository.WebElementPropertyEntity;
import com.kms.katalon.entity.repository.WebElementXpathEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CapturedObjectConverter {

    public static MobileTestObject toMobileTestObject(ICapturedObject capturedObject) {
        if (capturedObject == null) {
            throw new IllegalArgumentException("capturedObject cannot be null");
        }
        MobileTestObject mobileTestObject = new MobileTestObject(capturedObject.getName());
        // The cast throws ClassCastException for an input that is not an IMobileCapturedObject.
        // valueOf throws IllegalArgumentException unless the platform's toString equals a
        // MobilePlatform constant name.
        mobileTestObject.setPlatform(MobilePlatform.valueOf(((IMobileCapturedObject) capturedObject).getDevicePlatform().toString()));
        // A null locator type gives a null strategy here instead of an exception, because
        // toStrategy returns null for null.
        mobileTestObject.setLocatorStrategy(LocatorStrategyConverter.toStrategy(capturedObject.getLocatorType()));
        Map<LocatorType, String> locatorCollection = capturedObject.getLocators();
        for (Map.Entry<LocatorType, String> entry : locatorCollection.entrySet()) {
            LocatorStrategy strategy = LocatorStrategyConverter.toStrategy(entry.getKey());
            // toStrategy returns null only for a null key, so only such entries are skipped; a key
            // it does not list makes it throw.
            if (strategy != null) {
                mobileTestObject.setLocatorValue(strategy, entry.getValue());
            }
        }

        // Each attribute keeps its operator through ConditionTypeConverter, so a null operator
        // becomes a null ConditionType.
        List<TestObjectProperty> props = capturedObject.getAttributes().stream().map(a -> new TestObjectProperty(a.getName(),
            ConditionTypeConverter.toConditionType(a.getOperator()), a.getValue(), a.getEnabled())).collect(Collectors.toList());
        mobileTestObject.setProperties(props);

        // Xpaths always match with EQUALS. Boolean.TRUE.equals turns a null or false enabled flag
        // into false, so only an explicit true selects the xpath.
        List<TestObjectXpath> xpaths = capturedObject.getXPaths().stream().map(x -> new TestObjectXpath(x.getName(), ConditionType.EQUALS, x.getValue(),
            Boolean.TRUE.equals(x.getEnabled()))).collect(Collectors.toList());
        mobileTestObject.setXpaths(xpaths);

        return mobileTestObject;
    }

    public static MobileElementEntity toMobileElementEntity(ICapturedObject capturedObject) {
        if (capturedObject == null) {
            throw new IllegalArgumentException("capturedObject cannot be null");
        }
        MobileElementEntity entity = new MobileElementEntity();
        entity.setId(capturedObject.getId());
        entity.setName(capturedObject.getName());
        entity.setPlatform(MobilePlatform.valueOf(((IMobileCapturedObject) capturedObject).getDevicePlatform().toString()));
        // This matches by constant name: a null locator type throws NullPointerException, and a
        // name with no LocatorStrategy twin throws IllegalArgumentException.
        entity.setLocatorStrategy(LocatorStrategy.valueOf(capturedObject.getLocatorType().toString()));
        Map<LocatorStrategy, String> locatorCollection = new HashMap<>();
        // A null key throws NullPointerException here instead of being skipped as in
        // toMobileTestObject.
        for (Map.Entry<?, String> entry : capturedObject.getLocators().entrySet()) {
            LocatorStrategy strategy = LocatorStrategy.valueOf(entry.getKey().toString());
            locatorCollection.put(strategy, entry.getValue());
        }
        entity.setLocatorCollection(locatorCollection);

        // Only name, value and enabled flag go into each property entity; the attribute's operator
        // is not copied.
        List<WebElementPropertyEntity> props = capturedObject.getAttributes().stream().map(a -> new WebElementPropertyEntity(a.getName(), a.getValue(),
            a.getEnabled())).collect(Collectors.toList());
        entity.setWebElementProperties(props);

        List<WebElementXpathEntity> xpath = capturedObject.getXPaths().stream().map(x -> {
            WebElementXpathEntity xpathEntity = new WebElementXpathEntity();
            xpathEntity.setName(x.getName());
            xpathEntity.setValue(x.getValue());
            xpathEntity.setIsSelected(Boolean.TRUE.equals(x.getEnabled()));
            // The entity stores the match condition as the plain string "equals", mirroring the
            // fixed EQUALS used for xpaths in toMobileTestObject.
            xpathEntity.setMatchCondition("equals");
            return xpathEntity;
        }).collect(Collectors.toList());
        entity.setWebElementXpaths(xpath);
        return entity;
    }

    public static CapturedMobileElement toCapturedMobileElement(ICapturedObject capturedObject) {
        if (capturedObject == null) {
            throw new IllegalArgumentException("capturedObject cannot be null");
        }
        CapturedMobileElement mobileElement = new CapturedMobileElement();
        // The captured id becomes the script id here, where toMobileElementEntity sets it as the
        // entity id.
        mobileElement.setScriptId(capturedObject.getId());
        mobileElement.setName(capturedObject.getName());
        mobileElement.setPlatform(MobilePlatform.valueOf(((IMobileCapturedObject) capturedObject).getDevicePlatform().toString()));
        mobileElement.setLocatorStrategy(LocatorStrategy.valueOf(capturedObject.getLocatorType().toString()));
        Map<LocatorStrategy, String> locatorCollection = new HashMap<>();
        for (Map.Entry<?, String> entry : capturedObject.getLocators().entrySet()) {
            LocatorStrategy strategy = LocatorStrategy.valueOf(entry.getKey().toString());
            locatorCollection.put(strategy, entry.getValue());
        }
        mobileElement.setLocatorCollection(locatorCollection);

        // Collectors.toMap throws IllegalStateException if two attributes share a name, and
        // NullPointerException for a null value. Only name and value are kept, and no xpaths are
        // set on this element.
        Map<String, String> attributes = capturedObject.getAttributes().stream().collect(Collectors.toMap(ICapturedObjectAttribute::getName, ICapturedObjectAttribute::getValue));
        mobileElement.setAttributes(attributes);
        return mobileElement;
    }
}
