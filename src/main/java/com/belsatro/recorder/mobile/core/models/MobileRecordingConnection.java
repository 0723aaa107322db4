package com.belsatro.recorder.mobile.core.models;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MobileRecordingConnection implements IMobileRecordingConnection {

    private String id;

    // Volatile because the pause flag is set and read from different threads.
    private volatile boolean paused;

    /**
     * A new connection starts unpaused, because the flag defaults to false.
     */
    public MobileRecordingConnection(String id) {
        this.id = id;
    }
}
