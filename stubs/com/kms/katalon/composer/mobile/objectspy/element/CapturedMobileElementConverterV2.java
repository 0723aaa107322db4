// Stand-in for the host IDE's converter from a captured mobile element to an object repository entity.
package com.kms.katalon.composer.mobile.objectspy.element;

import java.util.HashMap;
import java.util.stream.Collectors;

import com.kms.katalon.composer.mobile.objectspy.element.impl.CapturedMobileElement;
import com.kms.katalon.entity.folder.FolderEntity;
import com.kms.katalon.entity.repository.MobileElementEntity;
import com.kms.katalon.entity.repository.WebElementPropertyEntity;

public class CapturedMobileElementConverterV2 {

    public MobileElementEntity convert(CapturedMobileElement element, FolderEntity parentFolder) throws Exception {
        MobileElementEntity entity = new MobileElementEntity();
        entity.setId(element.getScriptId());
        entity.setName(element.getName());
        entity.setParentFolder(parentFolder);
        entity.setPlatform(element.getPlatform());
        entity.setLocatorStrategy(element.getLocatorStrategy());
        entity.setLocatorCollection(new HashMap<>(element.getLocatorCollection()));
        entity.setWebElementProperties(element.getAttributes().entrySet().stream()
                .map(a -> new WebElementPropertyEntity(a.getKey(), a.getValue(), true))
                .collect(Collectors.toList()));
        return entity;
    }
}
