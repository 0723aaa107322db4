// Stand-in for the host IDE's run-time object repository: a test object by its id, read from "<id>.rs" in the current project.
package com.kms.katalon.core.testobject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kms.katalon.controller.ProjectController;

public class ObjectRepository {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** The saved test object with this id, e.g. "Object Repository/Login/Button", or null when there is none. */
    public static TestObject findTestObject(String id) {
        File file = new File(ProjectController.getInstance().getCurrentProject().getFolderLocation(), id + ".rs");
        if (!file.exists()) {
            return null;
        }
        try {
            // The .rs file is read as JSON here, unlike Katalon, whose .rs files are XML.
            MobileTestObject testObject = MAPPER.readValue(file, MobileTestObject.class);
            testObject.setObjectId(id);
            return testObject;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
