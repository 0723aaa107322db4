package com.belsatro.recorder.mobile.utils;

import com.kms.katalon.composer.components.impl.tree.FolderTreeEntity;
import com.kms.katalon.entity.folder.FolderEntity;

/**
 * Builds the explorer tree node of a folder, with the nodes of its parent folders above it.
 */
public class FolderEntityConverter {

    /**
     * Null maps to null, which also ends the parent chain at the root folder.
     */
    public static FolderTreeEntity getFolderTree(FolderEntity folder) {
        if (folder == null) {
            return null;
        }
        // Recurses once per ancestor, so the depth equals the folder's nesting. The root's null
        // parent stops it.
        return new FolderTreeEntity(folder, getFolderTree(folder.getParentFolder()));
    }
}
