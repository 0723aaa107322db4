// Stand-in for the host IDE's recorder of a run's console output lines.
package com.kms.katalon.execution.logging;

import lombok.AllArgsConstructor;
import lombok.Getter;

public class RecordingOutputStreamHandler {

    public enum OutputType {
        OUTPUT,
        ERROR
    }

    @Getter
    @AllArgsConstructor
    public static class RecordedOutputLine {
        private final String text;
        private final OutputType type;
    }
}
