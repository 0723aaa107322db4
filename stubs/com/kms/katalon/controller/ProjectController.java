// Stand-in for the host IDE's project controller: holds the project that is open.
package com.kms.katalon.controller;

import java.io.File;

import com.kms.katalon.entity.project.ProjectEntity;

public class ProjectController {
    private static final ProjectController INSTANCE = new ProjectController();

    private volatile ProjectEntity currentProject;

    public static ProjectController getInstance() {
        return INSTANCE;
    }

    public ProjectEntity openProject(String folderLocation) {
        currentProject = new ProjectEntity(new File(folderLocation).getAbsolutePath());
        return currentProject;
    }

    public ProjectEntity getCurrentProject() {
        return currentProject;
    }

    public String getTempDir() {
        return currentProject.getFolderLocation() + File.separator + ".temp";
    }
}
