// Stand-in for the host IDE's dialog that asks where and how to save recorded steps as a test case.
package com.kms.katalon.composer.mobile.objectspy.dialog;

import java.util.stream.Stream;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.kms.katalon.controller.FolderController;
import com.kms.katalon.controller.ProjectController;
import com.kms.katalon.entity.folder.FolderEntity;

import lombok.AllArgsConstructor;
import lombok.Getter;

public class SaveTestCaseDialog extends Dialog {
    private Text name;

    private Text folder;

    private Combo option;

    private ExportTestCaseSelectionResult result;

    public SaveTestCaseDialog(Shell parentShell) {
        super(parentShell);
    }

    public ExportTestCaseSelectionResult getResult() {
        return result;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        name = addText(area, "Name", "New Test Case");
        folder = addText(area, "Folder", "Test Cases");
        option = addCombo(area, "Save as", ExportTestCaseOption.values());
        return area;
    }

    @Override
    protected void okPressed() {
        result = new ExportTestCaseSelectionResult(name.getText(), folder(folder), ExportTestCaseOption.values()[option.getSelectionIndex()]);
        super.okPressed();
    }

    static Text addText(Composite area, String label, String value) {
        new Label(area, SWT.NONE).setText(label);
        Text text = new Text(area, SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        text.setText(value);
        return text;
    }

    static Combo addCombo(Composite area, String label, Enum<?>[] values) {
        new Label(area, SWT.NONE).setText(label);
        Combo combo = new Combo(area, SWT.READ_ONLY);
        combo.setItems(Stream.of(values).map(Enum::name).toArray(String[]::new));
        combo.select(0);
        return combo;
    }

    /** The folder whose path from the project folder the text holds. */
    static FolderEntity folder(Text text) {
        return FolderController.getInstance().getFolder(ProjectController.getInstance().getCurrentProject(), text.getText());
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
