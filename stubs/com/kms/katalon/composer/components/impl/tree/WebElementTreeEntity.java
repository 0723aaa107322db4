// Stand-in for the host IDE's explorer tree node of a test object.
package com.kms.katalon.composer.components.impl.tree;

import com.kms.katalon.composer.components.tree.ITreeEntity;
import com.kms.katalon.entity.repository.MobileElementEntity;

public class WebElementTreeEntity implements ITreeEntity {
    private final MobileElementEntity entity;

    public WebElementTreeEntity(MobileElementEntity entity, FolderTreeEntity parent) {
        this.entity = entity;
    }

    @Override
    public MobileElementEntity getObject() {
        return entity;
    }
}
