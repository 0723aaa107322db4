// Stand-in for the host IDE's launcher manager; only the plug-in's unused runRecordingAsync and the stop path name it.
package com.kms.katalon.execution.launcher.manager;

import com.kms.katalon.execution.launcher.RecordingScriptLauncher;

public class LauncherManager {
    private static final LauncherManager INSTANCE = new LauncherManager();

    public static LauncherManager getInstance() {
        return INSTANCE;
    }

    public void addLauncher(RecordingScriptLauncher launcher) {
    }

    public void stopLauncher(RecordingScriptLauncher launcher) {
    }

    public void stopRunningAndSchedule(RecordingScriptLauncher launcher) throws InterruptedException {
    }
}
