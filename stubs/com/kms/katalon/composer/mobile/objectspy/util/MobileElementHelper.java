// Stand-in for the host IDE's helper that saves a captured element whose name clashes with an existing test object.
package com.kms.katalon.composer.mobile.objectspy.util;

import java.io.File;
import java.util.List;

import com.kms.katalon.composer.components.impl.tree.FolderTreeEntity;
import com.kms.katalon.composer.components.impl.tree.WebElementTreeEntity;
import com.kms.katalon.composer.components.tree.ITreeEntity;
import com.kms.katalon.composer.mobile.objectspy.dialog.AddElementToObjectRepositoryDialogV2.AddToObjectRepositoryDialogResult;
import com.kms.katalon.composer.mobile.objectspy.element.CapturedMobileElementConverterV2;
import com.kms.katalon.composer.mobile.objectspy.element.impl.CapturedMobileElement;
import com.kms.katalon.controller.ObjectRepositoryController;
import com.kms.katalon.entity.folder.FolderEntity;
import com.kms.katalon.entity.repository.MobileElementEntity;
import com.kms.katalon.entity.repository.WebElementPropertyEntity;

public class MobileElementHelper {
    private final CapturedMobileElementConverterV2 converter = new CapturedMobileElementConverterV2();

    /**
     * Saves the element as the result's conflict option says, against the conflicted test object of the same
     * name, points the element's script id at the saved (or kept) test object and adds it to the selection.
     */
    public void addConflictedMobileElement(CapturedMobileElement element, AddToObjectRepositoryDialogResult result,
            List<ITreeEntity> selectedTreeEntities) throws Exception {
        FolderTreeEntity folderTree = result.getFolder();
        FolderEntity folder = folderTree.getObject();
        MobileElementEntity existing = result.getConflictedElements().stream()
                .filter(e -> e.getName().equals(element.getName()))
                .findFirst()
                .orElse(null);
        MobileElementEntity saved;
        if (existing == null) {
            saved = save(converter.convert(element, folder));
        } else {
            switch (result.getOption()) {
                case SKIP:
                    saved = existing;
                    break;
                case REPLACE_EXISTING_OBJECT:
                    saved = save(converter.convert(element, existing.getParentFolder()));
                    break;
                case MERGE_CHANGE_TO_EXISTING_OBJECT:
                    saved = save(merge(existing, converter.convert(element, existing.getParentFolder())));
                    break;
                default:
                    MobileElementEntity created = converter.convert(element, folder);
                    created.setName(freeName(folder, element.getName()));
                    saved = save(created);
                    break;
            }
        }
        element.setScriptId(saved.getIdForDisplay());
        selectedTreeEntities.add(new WebElementTreeEntity(saved, folderTree));
    }

    private MobileElementEntity save(MobileElementEntity entity) throws Exception {
        ObjectRepositoryController.getInstance().updateTestObject(entity);
        return entity;
    }

    private MobileElementEntity merge(MobileElementEntity existing, MobileElementEntity captured) {
        existing.setLocatorStrategy(captured.getLocatorStrategy());
        existing.getLocatorCollection().putAll(captured.getLocatorCollection());
        for (WebElementPropertyEntity property : captured.getWebElementProperties()) {
            existing.getWebElementProperties().removeIf(p -> p.getName().equals(property.getName()));
            existing.getWebElementProperties().add(property);
        }
        return existing;
    }

    private String freeName(FolderEntity folder, String name) {
        int index = 1;
        while (new File(folder.getLocation(), name + " (" + index + ").rs").exists()) {
            index++;
        }
        return name + " (" + index + ")";
    }
}
