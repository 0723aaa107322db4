// Stand-in for the host IDE's test case entity: a named test case in a test case folder.
package com.kms.katalon.entity.testcase;

import com.kms.katalon.entity.folder.FolderEntity;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TestCaseEntity {
    private String name;

    private FolderEntity parentFolder;

    private String origin;

    /** The path from the project folder, e.g. "Test Cases/Login/Sign in". */
    public String getIdForDisplay() {
        return parentFolder.getIdForDisplay() + "/" + name;
    }
}
