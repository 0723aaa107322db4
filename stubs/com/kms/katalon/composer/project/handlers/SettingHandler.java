// Stand-in for the host IDE's project settings handler: records which settings page was asked for.
package com.kms.katalon.composer.project.handlers;

public class SettingHandler {
    private static final SettingHandler INSTANCE = new SettingHandler();

    private volatile String lastPageId;

    public static SettingHandler getInstance() {
        return INSTANCE;
    }

    public void openSettingsPage(String pageId) {
        lastPageId = pageId;
    }

    public String getLastPageId() {
        return lastPageId;
    }
}
