// Stand-in for the host IDE's project setting locations.
package com.kms.katalon.core.setting;

import java.io.File;

public class PropertySettingStoreUtil {
    public static final String EXTERNAL_SETTING_ROOT_FOLDER_NAME = "settings" + File.separator + "external";
}
