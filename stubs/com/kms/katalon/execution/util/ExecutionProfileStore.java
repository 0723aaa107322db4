// Stand-in for the host IDE's store of the selected execution profile.
package com.kms.katalon.execution.util;

public class ExecutionProfileStore {
    private static final ExecutionProfileStore INSTANCE = new ExecutionProfileStore();

    private String selectedProfile = "default";

    public static ExecutionProfileStore getInstance() {
        return INSTANCE;
    }

    public String getSelectedProfile() {
        return selectedProfile;
    }
}
