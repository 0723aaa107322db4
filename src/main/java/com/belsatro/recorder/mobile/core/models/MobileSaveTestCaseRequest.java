package com.belsatro.recorder.mobile.core.models;

import com.belsatro.recorder.core.domain.model.IStep;
import com.belsatro.recorder.core.domain.model.IVariable;
import com.kms.katalon.composer.mobile.objectspy.dialog.AddElementToObjectRepositoryDialogV2;
import com.kms.katalon.composer.mobile.objectspy.dialog.SaveTestCaseDialog;
import com.kms.katalon.composer.mobile.objectspy.element.impl.CapturedMobileElement;
import com.kms.katalon.entity.folder.FolderEntity;
import com.kms.katalon.entity.repository.MobileElementEntity;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What to save: the test objects (where and how to resolve conflicts) and the test case (name,
 * folder and whether to create, append or overwrite). Steps and variables are filled in from the
 * session.
 */
@Getter
@Setter
@NoArgsConstructor
public class MobileSaveTestCaseRequest {

    /**
     * The elements come as composer objects, so saving uses the composer's repository types rather
     * than the recorder's captured objects.
     */
    private List<CapturedMobileElement> capturedElements;

    private List<IStep> steps;

    private List<IVariable> variables;

    private boolean selectAllTestObject;

    private FolderEntity testObjectFolder;

    private AddElementToObjectRepositoryDialogV2.ConflictOptions testObjectConflictOption;

    /**
     * Read together with testObjectConflictOption, which says how these conflicts are resolved.
     */
    private List<MobileElementEntity> conflictedElementEntities;

    private String testCaseName;

    private FolderEntity testCaseFolder;

    private SaveTestCaseDialog.ExportTestCaseOption exportTestCaseOption;
}
