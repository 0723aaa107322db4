// Stand-in for the host IDE's launcher of a recorded script run.
package com.kms.katalon.execution.launcher;

import com.belsatro.recorder.mobile.models.dto.MobileRecorderRunConfiguration;
import com.kms.katalon.core.logging.model.TestStatus;
import com.kms.katalon.execution.launcher.listener.LogListener;
import com.kms.katalon.execution.launcher.manager.LauncherManager;
import com.kms.katalon.execution.launcher.result.ILauncherResult;

import java.util.ArrayList;
import java.util.List;

public class RecordingScriptLauncher {
    private final LauncherManager manager;
    private final MobileRecorderRunConfiguration runConfiguration;
    private final Runnable onDone;
    private final LogListener logListener;
    private final List<TestStatus.TestStatusValue> resultValues = new ArrayList<>();

    public RecordingScriptLauncher(LauncherManager manager, MobileRecorderRunConfiguration runConfiguration,
            Runnable onDone, LogListener logListener) {
        this.manager = manager;
        this.runConfiguration = runConfiguration;
        this.onDone = onDone;
        this.logListener = logListener;
    }

    public ILauncherResult getResult() {
        return () -> resultValues.toArray(new TestStatus.TestStatusValue[0]);
    }
}
