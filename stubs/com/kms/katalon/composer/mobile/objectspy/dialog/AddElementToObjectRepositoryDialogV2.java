// Stand-in for the host IDE's dialog that asks where to save captured mobile elements as test objects.
package com.kms.katalon.composer.mobile.objectspy.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

import com.kms.katalon.composer.components.impl.tree.FolderTreeEntity;
import com.kms.katalon.composer.mobile.objectspy.element.impl.CapturedMobileElement;
import com.kms.katalon.entity.repository.MobileElementEntity;

import lombok.Getter;

public class AddElementToObjectRepositoryDialogV2 extends Dialog {
    private final List<CapturedMobileElement> elements;

    private final boolean selectAll;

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
