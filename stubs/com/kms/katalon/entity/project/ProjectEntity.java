// Stand-in for the host IDE's project entity: the project is the folder it lives in.
package com.kms.katalon.entity.project;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ProjectEntity {
    private String folderLocation;
}
