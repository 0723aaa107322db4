// Stand-in for the host IDE's test case controller: a test case is a "<name>.tc" properties file in its folder.
package com.kms.katalon.controller;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

import com.kms.katalon.entity.folder.FolderEntity;
import com.kms.katalon.entity.project.ProjectEntity;
import com.kms.katalon.entity.testcase.TestCaseEntity;

public class TestCaseController {
    private static final TestCaseController INSTANCE = new TestCaseController();

    public static TestCaseController getInstance() {
        return INSTANCE;
    }

    public TestCaseEntity newTestCaseWithoutSave(FolderEntity parentFolder, String name) throws Exception {
        TestCaseEntity testCase = new TestCaseEntity();
        testCase.setName(name);
        testCase.setParentFolder(parentFolder);
        return testCase;
    }

    public TestCaseEntity saveNewTestCase(TestCaseEntity testCase) throws Exception {
        File file = getFile(testCase.getParentFolder().getProject(), testCase.getIdForDisplay());
        file.getParentFile().mkdirs();
        Properties properties = new Properties();
        properties.setProperty("name", testCase.getName());
        if (testCase.getOrigin() != null) {
            properties.setProperty("origin", testCase.getOrigin());
        }
        try (Writer writer = new FileWriter(file)) {
            properties.store(writer, null);
        }
        return testCase;
    }

    /** Returns the test case with the given "Test Cases/folder/name" id, or null when there is none. */
    public TestCaseEntity getTestCaseByDisplayId(String displayId) throws Exception {
        ProjectEntity project = ProjectController.getInstance().getCurrentProject();
        File file = getFile(project, displayId);
        if (!file.isFile()) {
            return null;
        }
        Properties properties = new Properties();
        try (Reader reader = new FileReader(file)) {
            properties.load(reader);
        }
        String[] segments = displayId.split("/");
        FolderEntity folder = null;
        for (int i = 0; i < segments.length - 1; i++) {
            folder = new FolderEntity(segments[i], folder, project);
        }
        TestCaseEntity testCase = newTestCaseWithoutSave(folder, segments[segments.length - 1]);
        testCase.setOrigin(properties.getProperty("origin"));
        return testCase;
    }

    private File getFile(ProjectEntity project, String displayId) {
        return new File(project.getFolderLocation(), displayId.replace("/", File.separator) + ".tc");
    }
}
