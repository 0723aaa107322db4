package com.belsatro.recorder.core.domain.model;

import com.belsatro.recorder.core.constant.LocatorType;

import java.util.List;
import java.util.Map;

/**
 * An object captured on the device: its locators (one of them the default) and its attributes.
 * XPaths reuse the attribute type (name, value, enabled).
 */
public interface ICapturedObject {
    String getId();

    void setId(String id);

    String getName();

    void setName(String name);

    /**
     * Says which of the locators is the default one.
     */
    LocatorType getLocatorType();

    void setLocatorType(LocatorType locatorType);

    /**
     * Keyed by LocatorType, so the map holds at most one value per locator type.
     */
    Map<LocatorType, String> getLocators();

    void setLocators(Map<LocatorType, String> locators);

    void addLocator(LocatorType locatorType, String value);

    List<ICapturedObjectAttribute> getAttributes();

    void setAttributes(List<ICapturedObjectAttribute> attributes);

    void addAttribute(ICapturedObjectAttribute attribute);

    List<ICapturedObjectAttribute> getXPaths();

    void setXPaths(List<ICapturedObjectAttribute> xPaths);
}
