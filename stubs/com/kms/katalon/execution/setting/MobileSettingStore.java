// Stand-in for the host IDE's mobile settings store: the project's settings/internal/mobile.json.
package com.kms.katalon.execution.setting;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kms.katalon.controller.ProjectController;
import com.kms.katalon.core.model.MobileDisplayObjectTreeOption;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

public class MobileSettingStore {
    private static final MobileSettingStore STORE = new MobileSettingStore();

    public static MobileSettingStore getStore() {
        return STORE;
    }

    /** The iOS object tree option of the current project; Compact when none is set. */
    public MobileDisplayObjectTreeOption getDefaultMobileDisplayObjectTreeOption() {
        File file = new File(ProjectController.getInstance().getCurrentProject().getFolderLocation(),
                "settings/internal/mobile.json");
        try {
            JsonNode option = file.exists() ? new ObjectMapper().readTree(file).get("displayObjectTreeOption") : null;
            return option == null ? MobileDisplayObjectTreeOption.Compact : MobileDisplayObjectTreeOption.valueOf(option.asText());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
