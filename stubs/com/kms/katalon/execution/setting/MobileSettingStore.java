// Stand-in for the host IDE's mobile settings store.
package com.kms.katalon.execution.setting;

import com.kms.katalon.core.model.MobileDisplayObjectTreeOption;

public class MobileSettingStore {
    private static final MobileSettingStore STORE = new MobileSettingStore();

    public static MobileSettingStore getStore() {
        return STORE;
    }

    public MobileDisplayObjectTreeOption getDefaultMobileDisplayObjectTreeOption() {
        return MobileDisplayObjectTreeOption.Full;
    }
}
