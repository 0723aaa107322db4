// Stand-in for the host IDE's project explorer: records the tree entities it was asked to refresh and select.
package com.kms.katalon.composer.explorer.parts;

import java.util.ArrayList;
import java.util.List;

public class ExplorerPart {
    private static final ExplorerPart INSTANCE = new ExplorerPart();

    private final List<Object> refreshedTreeEntities = new ArrayList<>();

    private Object[] selectedItems = new Object[0];

    public static ExplorerPart getInstance() {
        return INSTANCE;
    }

    public synchronized void refreshTreeEntity(Object treeEntity) {
        refreshedTreeEntities.add(treeEntity);
    }

    public synchronized void setSelectedItems(Object[] items) {
        selectedItems = items;
    }

    public synchronized List<Object> getRefreshedTreeEntities() {
        return new ArrayList<>(refreshedTreeEntities);
    }

    public synchronized Object[] getSelectedItems() {
        return selectedItems;
    }
}
