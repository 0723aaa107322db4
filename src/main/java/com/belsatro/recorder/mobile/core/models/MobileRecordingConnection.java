package com.belsatro.recorder.mobile.core.models;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class MobileRecordingConnection implements IMobileRecordingConnection {

    private String id;

    // Volatile because the pause flag is set and read from different threads.
    private volatile boolean paused;

    public MobileRecordingConnection(String id) {
        this.id = id;
    }
}
