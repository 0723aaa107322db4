// Stand-in for the host IDE's explorer tree node: wraps one project entity.
package com.kms.katalon.composer.components.tree;

public interface ITreeEntity {
    Object getObject();
}
