package com.belsatro.recorder.mobile.core.models;

import com.belsatro.mobile.core.enums.MobileDevicePlatform;
import com.belsatro.recorder.core.constant.KeywordPlatform;
import com.belsatro.recorder.core.constant.LocatorType;
import com.belsatro.recorder.core.domain.model.CapturedObjectAttribute;
import com.belsatro.recorder.core.domain.model.ICapturedObjectAttribute;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An element captured on an Android or iOS screen. Attributes and xpaths are read back from JSON
 * as {@link CapturedObjectAttribute}.
 */
@Getter
@Setter
@NoArgsConstructor
public class MobileCapturedObject implements IMobileCapturedObject {

    /**
     * Attribute names whose values stay the same between runs of an app (Android: resource-id,
     * text, content-desc, class; iOS: name, label, value, type). Resetting the ATTRIBUTES locator
     * enables exactly these.
     */
    public static final Set<String> STABLE_ATTRIBUTES = Set.of("resource-id", "text", "content-desc", "class",
            "name", "label", "value", "type");

    private String id;

    private String name;

    private String parent;

    private KeywordPlatform platform;

    private String type;

    private String description;

    private MobileDevicePlatform devicePlatform;

    private LocatorType locatorType;

    private Map<LocatorType, String> locators = new LinkedHashMap<>();

    private List<ICapturedObjectAttribute> attributes = new ArrayList<>();

    private List<ICapturedObjectAttribute> xPaths = new ArrayList<>();

    @Override
    public void setLocators(Map<LocatorType, String> locators) {
        // Copies into a LinkedHashMap so later changes to the caller's map do not reach this
        // object and order is kept. A null argument becomes an empty map, so addLocator never
        // meets null.
        this.locators = locators != null ? new LinkedHashMap<>(locators) : new LinkedHashMap<>();
    }

    @Override
    public void addLocator(LocatorType locatorType, String value) {
        // Each locator type appears once. Adding it again replaces its value and keeps its
        // original position in the map.
        locators.put(locatorType, value);
    }

    @Override
    @JsonDeserialize(contentAs = CapturedObjectAttribute.class)
    public void setAttributes(List<ICapturedObjectAttribute> attributes) {
        // Copies the list and turns null into an empty one, so addAttribute can always change it,
        // even when an immutable list was passed in.
        this.attributes = attributes != null ? new ArrayList<>(attributes) : new ArrayList<>();
    }

    /** Replaces an attribute of the same name, so each name stands once. */
    @Override
    public void addAttribute(ICapturedObjectAttribute attribute) {
        // The replacement goes to the end of the list, not to the old attribute's position.
        attributes.removeIf(a -> a.getName().equals(attribute.getName()));
        attributes.add(attribute);
    }

    @Override
    public List<ICapturedObjectAttribute> getXPaths() {
        // Returns the live list, not a copy.
        return xPaths;
    }

    @Override
    @JsonDeserialize(contentAs = CapturedObjectAttribute.class)
    public void setXPaths(List<ICapturedObjectAttribute> xPaths) {
        // Copied, with null turned into an empty list, as for attributes.
        this.xPaths = xPaths != null ? new ArrayList<>(xPaths) : new ArrayList<>();
    }
}
