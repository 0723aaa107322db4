// Stand-in for the host IDE's test case controller: a test case is a "<name>.tc" JSON file (origin, variables) in its folder.
package com.kms.katalon.controller;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.kms.katalon.entity.folder.FolderEntity;
import com.kms.katalon.entity.project.ProjectEntity;
import com.kms.katalon.entity.testcase.TestCaseEntity;

public class TestCaseController {
    private static final TestCaseController INSTANCE = new TestCaseController();

    private final ObjectMapper mapper = new ObjectMapper();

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
        return updateTestCase(testCase);
    }

    public TestCaseEntity updateTestCase(TestCaseEntity testCase) throws Exception {
        File file = new File(testCase.getParentFolder().getLocation(), testCase.getName() + ".tc");
        file.getParentFile().mkdirs();
        mapper.writerWithDefaultPrettyPrinter().writeValue(file, testCase);
        return testCase;
    }

    /** Returns the test case with the given "Test Cases/folder/name" id, or null when there is none. */
    public TestCaseEntity getTestCaseByDisplayId(String displayId) throws Exception {
        ProjectEntity project = ProjectController.getInstance().getCurrentProject();
        File file = new File(project.getFolderLocation(), displayId + ".tc");
        if (!file.isFile()) {
            return null;
        }
        TestCaseEntity testCase = mapper.readValue(file, TestCaseEntity.class);
        testCase.setParentFolder(FolderController.getInstance().getFolder(project,
                StringUtils.substringBeforeLast(displayId, "/")));
        return testCase;
    }
}
