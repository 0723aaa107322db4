// Stand-in for the host IDE's folder controller: the root folders of a project.
package com.kms.katalon.controller;

import com.kms.katalon.entity.folder.FolderEntity;
import com.kms.katalon.entity.project.ProjectEntity;

public class FolderController {
    private static final FolderController INSTANCE = new FolderController();

    public static FolderController getInstance() {
        return INSTANCE;
    }

    public FolderEntity getObjectRepositoryRoot(ProjectEntity project) throws Exception {
        return new FolderEntity("Object Repository", null, project);
    }

    public FolderEntity getTestCaseRoot(ProjectEntity project) {
        return new FolderEntity("Test Cases", null, project);
    }
}
