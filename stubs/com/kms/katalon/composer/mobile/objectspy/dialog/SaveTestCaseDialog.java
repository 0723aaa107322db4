// Stand-in for the host IDE's dialog that asks where and how to save recorded steps as a test case.
package com.kms.katalon.composer.mobile.objectspy.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

import com.kms.katalon.entity.folder.FolderEntity;

import lombok.AllArgsConstructor;
import lombok.Getter;

public class SaveTestCaseDialog extends Dialog {
    private ExportTestCaseSelectionResult result;

    public SaveTestCaseDialog(Shell parentShell) {
        super(parentShell);
    }

    public ExportTestCaseSelectionResult getResult() {
        return result;
    }

    public enum ExportTestCaseOption {
        EXPORT_TO_NEW_TEST_CASE, APPEND_TO_TEST_CASE, OVERWRITE_TEST_CASE
    }

    @Getter
    @AllArgsConstructor
    public static class ExportTestCaseSelectionResult {
        private String testCaseName;

        private FolderEntity testCaseFolder;

        private ExportTestCaseOption exportOption;
    }
}
