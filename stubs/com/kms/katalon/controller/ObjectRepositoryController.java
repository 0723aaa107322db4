// Stand-in for the host IDE's object repository controller: a test object is a "<name>.rs" JSON file in its folder.
package com.kms.katalon.controller;

import java.io.File;
import java.io.IOException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kms.katalon.entity.folder.FolderEntity;
import com.kms.katalon.entity.repository.MobileElementEntity;

public class ObjectRepositoryController {
    private static final ObjectRepositoryController INSTANCE = new ObjectRepositoryController();

    private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static ObjectRepositoryController getInstance() {
        return INSTANCE;
    }

    public MobileElementEntity updateTestObject(MobileElementEntity testObject) throws Exception {
        File file = new File(testObject.getParentFolder().getLocation(), testObject.getName() + ".rs");
        file.getParentFile().mkdirs();
        mapper.writerWithDefaultPrettyPrinter().writeValue(file, testObject);
        return testObject;
    }

    /** The test object saved under this name in the folder, or null when there is none. */
    public MobileElementEntity getTestObject(FolderEntity folder, String name) throws IOException {
        File file = new File(folder.getLocation(), name + ".rs");
        if (!file.exists()) {
            return null;
        }
        MobileElementEntity testObject = mapper.readValue(file, MobileElementEntity.class);
        testObject.setParentFolder(folder);
        return testObject;
    }
}
