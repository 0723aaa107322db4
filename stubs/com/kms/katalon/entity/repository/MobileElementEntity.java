// Stand-in for the host IDE's mobile test object in the object repository.
package com.kms.katalon.entity.repository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.kms.katalon.core.enums.mobile.LocatorStrategy;
import com.kms.katalon.core.enums.mobile.MobilePlatform;
import com.kms.katalon.entity.folder.FolderEntity;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MobileElementEntity {
    private String id;

    private String name;

    private MobilePlatform platform;

    private LocatorStrategy locatorStrategy;

    private Map<LocatorStrategy, String> locatorCollection = new HashMap<>();

    private List<WebElementPropertyEntity> webElementProperties = new ArrayList<>();

    private List<WebElementXpathEntity> webElementXpaths = new ArrayList<>();

    @JsonIgnore
    private FolderEntity parentFolder;

    /** The path from the project folder, e.g. "Object Repository/Login/Button". */
    public String getIdForDisplay() {
        return parentFolder.getIdForDisplay() + "/" + name;
    }
}
