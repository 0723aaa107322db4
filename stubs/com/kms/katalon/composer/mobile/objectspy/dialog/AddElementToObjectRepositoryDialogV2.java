// Stand-in for the host IDE's dialog that asks which captured mobile elements to save as test objects, where, and how to resolve name clashes.
package com.kms.katalon.composer.mobile.objectspy.dialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import com.kms.katalon.composer.components.impl.tree.FolderTreeEntity;
import com.kms.katalon.composer.mobile.objectspy.element.impl.CapturedMobileElement;
import com.kms.katalon.controller.ObjectRepositoryController;
import com.kms.katalon.entity.folder.FolderEntity;
import com.kms.katalon.entity.repository.MobileElementEntity;

import lombok.Getter;

public class AddElementToObjectRepositoryDialogV2 extends Dialog {
    private final List<CapturedMobileElement> elements;

    private final boolean selectAll;

    private Table table;

    private Text folder;

    private Combo option;

    private AddToObjectRepositoryDialogResult dialogResult;

    public AddElementToObjectRepositoryDialogV2(Shell parentShell, List<CapturedMobileElement> elements,
            boolean selectAll) {
        super(parentShell);
        this.elements = elements;
        this.selectAll = selectAll;
    }

    public AddToObjectRepositoryDialogResult getDialogResult() {
        return dialogResult;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        new Label(area, SWT.NONE).setText("Test objects");
        table = new Table(area, SWT.CHECK | SWT.BORDER);
        for (CapturedMobileElement element : elements) {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setText(element.getName());
            item.setChecked(selectAll);
        }
        folder = SaveTestCaseDialog.addText(area, "Folder", "Object Repository");
        option = SaveTestCaseDialog.addCombo(area, "If the name exists", ConflictOptions.values());
        return area;
    }

    @Override
    protected void okPressed() {
        List<CapturedMobileElement> checked = IntStream.range(0, elements.size())
                .filter(i -> table.getItem(i).getChecked()).mapToObj(elements::get).toList();
        FolderEntity target = SaveTestCaseDialog.folder(folder);
        List<MobileElementEntity> conflicted = new ArrayList<>();
        for (CapturedMobileElement element : checked) {
            MobileElementEntity existing;
            try {
                existing = ObjectRepositoryController.getInstance().getTestObject(target, element.getName());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            element.setConflicted(existing != null);
            if (existing != null) {
                conflicted.add(existing);
            }
        }
        dialogResult = new AddToObjectRepositoryDialogResult(checked.size() == elements.size(), checked,
                new FolderTreeEntity(target, null), ConflictOptions.values()[option.getSelectionIndex()],
                checked.size(), conflicted);
        super.okPressed();
    }

    public enum ConflictOptions {
        CREATE_NEW_OBJECT, MERGE_CHANGE_TO_EXISTING_OBJECT, REPLACE_EXISTING_OBJECT, SKIP
    }

    @Getter
    public static class AddToObjectRepositoryDialogResult {
        private final boolean selectAll;

        private final List<CapturedMobileElement> elements;

        private final FolderTreeEntity folder;

        private final ConflictOptions option;

        private final int count;

        private final List<MobileElementEntity> conflictedElements;

        public AddToObjectRepositoryDialogResult(boolean isSelectAll, List<CapturedMobileElement> elements,
                FolderTreeEntity folder, ConflictOptions option, int count) {
            this(isSelectAll, elements, folder, option, count, new ArrayList<>());
        }

        public AddToObjectRepositoryDialogResult(boolean isSelectAll, List<CapturedMobileElement> elements,
                FolderTreeEntity folder, ConflictOptions option, int count,
                List<MobileElementEntity> conflictedElements) {
            this.selectAll = isSelectAll;
            this.elements = elements;
            this.folder = folder;
            this.option = option;
            this.count = count;
            this.conflictedElements = conflictedElements;
        }
    }
}
