// Stand-in for the host IDE's explorer tree node of a test case.
package com.kms.katalon.composer.components.impl.tree;

import com.kms.katalon.composer.components.tree.ITreeEntity;
import com.kms.katalon.entity.testcase.TestCaseEntity;

public class TestCaseTreeEntity implements ITreeEntity {
    private final TestCaseEntity entity;

    public TestCaseTreeEntity(TestCaseEntity entity, FolderTreeEntity parent) {
        this.entity = entity;
    }

    @Override
    public TestCaseEntity getObject() {
        return entity;
    }
}
