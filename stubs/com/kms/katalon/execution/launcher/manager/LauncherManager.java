// Stand-in for the host IDE's launcher manager: keeps the launchers it was given.
package com.kms.katalon.execution.launcher.manager;

import com.kms.katalon.execution.launcher.RecordingScriptLauncher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LauncherManager {
    private static final LauncherManager INSTANCE = new LauncherManager();

    private final List<RecordingScriptLauncher> launchers = new CopyOnWriteArrayList<>();

    public static LauncherManager getInstance() {
        return INSTANCE;
    }

    public void addLauncher(RecordingScriptLauncher launcher) {
        launchers.add(launcher);
    }

    public void stopLauncher(RecordingScriptLauncher launcher) {
        launchers.remove(launcher);
    }

    public void stopRunningAndSchedule(RecordingScriptLauncher launcher) throws InterruptedException {
        launchers.remove(launcher);
    }
}
