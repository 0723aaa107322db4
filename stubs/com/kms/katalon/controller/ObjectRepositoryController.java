// Stand-in for the host IDE's object repository controller: a test object is a "<name>.rs" JSON file in its folder.
package com.kms.katalon.controller;

import java.io.File;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.kms.katalon.entity.repository.MobileElementEntity;

public class ObjectRepositoryController {
    private static final ObjectRepositoryController INSTANCE = new ObjectRepositoryController();

    private final ObjectMapper mapper = new ObjectMapper();

    public static ObjectRepositoryController getInstance() {
        return INSTANCE;
    }

    public MobileElementEntity updateTestObject(MobileElementEntity testObject) throws Exception {
        File file = new File(testObject.getParentFolder().getLocation(), testObject.getName() + ".rs");
        file.getParentFile().mkdirs();
        mapper.writerWithDefaultPrettyPrinter().writeValue(file, testObject);
        return testObject;
    }
}
