// Stand-in for the host IDE's explorer tree node of a folder.
package com.kms.katalon.composer.components.impl.tree;

import com.kms.katalon.composer.components.tree.ITreeEntity;
import com.kms.katalon.entity.folder.FolderEntity;

public class FolderTreeEntity implements ITreeEntity {
    private final FolderEntity entity;

    public FolderTreeEntity(FolderEntity entity, FolderTreeEntity parent) {
        this.entity = entity;
    }

    @Override
    public FolderEntity getObject() {
        return entity;
    }
}
