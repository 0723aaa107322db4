// Stand-in for the host IDE's listener of a launched run's output lines.
package com.kms.katalon.execution.launcher.listener;

public interface LogListener {

    void onOut(String line);

    void onErr(String line);
}
