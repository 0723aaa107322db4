package com.belsatro.recorder.mobile.core.models;

/**
 * One connection through which a recording receives user actions; it can be paused on its own.
 */
public interface IMobileRecordingConnection {

    String getId();

    boolean isPaused();

    /**
     * Pausing any one connection makes the whole session report that recording is pausing.
     */
    void setPaused(boolean paused);
}
