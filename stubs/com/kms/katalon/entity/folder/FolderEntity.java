// Stand-in for the host IDE's folder entity: a folder of the project, addressed by its path from the project folder.
package com.kms.katalon.entity.folder;

import java.io.File;

import com.kms.katalon.entity.project.ProjectEntity;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class FolderEntity {
    private String name;

    private FolderEntity parentFolder;

    private ProjectEntity project;

    /** The path from the project folder, e.g. "Object Repository/Login". */
    public String getIdForDisplay() {
        return parentFolder == null ? name : parentFolder.getIdForDisplay() + "/" + name;
    }

    public String getLocation() {
        return project.getFolderLocation() + File.separator + getIdForDisplay().replace("/", File.separator);
    }
}
