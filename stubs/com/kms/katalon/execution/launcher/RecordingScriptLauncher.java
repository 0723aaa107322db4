// Stand-in for the host IDE's launcher of a recorded script run; only the plug-in's unused runRecordingAsync names it.
package com.kms.katalon.execution.launcher;

import com.belsatro.recorder.mobile.models.dto.MobileRecorderRunConfiguration;
import com.kms.katalon.core.logging.model.TestStatus;
import com.kms.katalon.execution.launcher.listener.LogListener;
import com.kms.katalon.execution.launcher.manager.LauncherManager;
import com.kms.katalon.execution.launcher.result.ILauncherResult;

public class RecordingScriptLauncher {

    public RecordingScriptLauncher(LauncherManager manager, MobileRecorderRunConfiguration runConfiguration,
            Runnable onDone, LogListener logListener) {
    }

    public ILauncherResult getResult() {
        return () -> new TestStatus.TestStatusValue[0];
    }
}
