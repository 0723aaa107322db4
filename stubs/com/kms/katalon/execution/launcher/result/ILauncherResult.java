// Stand-in for the host IDE's result of a launched run.
package com.kms.katalon.execution.launcher.result;

import com.kms.katalon.core.logging.model.TestStatus;

public interface ILauncherResult {

    TestStatus.TestStatusValue[] getResultValues();
}
