// Stand-in for the host IDE's test case entity: a named test case in a test case folder, with its variables.
package com.kms.katalon.entity.testcase;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.kms.katalon.entity.folder.FolderEntity;
import com.kms.katalon.entity.variable.VariableEntity;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TestCaseEntity {
    private String name;

    @JsonIgnore
    private FolderEntity parentFolder;

    private String origin;

    private List<VariableEntity> variables = new ArrayList<>();

    /** The path from the project folder, e.g. "Test Cases/Login/Sign in". */
    @JsonIgnore
    public String getIdForDisplay() {
        return parentFolder.getIdForDisplay() + "/" + name;
    }
}
