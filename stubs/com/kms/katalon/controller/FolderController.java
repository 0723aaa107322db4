// Stand-in for the host IDE's folder controller: the root folders of a project and folders by their path.
package com.kms.katalon.controller;

import com.kms.katalon.entity.folder.FolderEntity;
import com.kms.katalon.entity.project.ProjectEntity;

public class FolderController {
    private static final FolderController INSTANCE = new FolderController();

    public static FolderController getInstance() {
        return INSTANCE;
    }

    public FolderEntity getObjectRepositoryRoot(ProjectEntity project) throws Exception {
        return getFolder(project, "Object Repository");
    }

    /** The folder with the given path from the project folder, e.g. "Test Cases/Login". */
    public FolderEntity getFolder(ProjectEntity project, String displayId) {
        FolderEntity folder = null;
        for (String name : displayId.split("/")) {
            folder = new FolderEntity(name, folder, project);
        }
        return folder;
    }
}
