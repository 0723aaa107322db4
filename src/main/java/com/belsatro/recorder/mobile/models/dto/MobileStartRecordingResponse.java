/*
 * A plain mutable holder. Every field starts null and the Lombok setters fill the fields one at a
 * time, so a reader may find some fields set and others still null.
 */
package com.belsatro.recorder.mobile.models.dto;

import com.belsatro.mobile.core.enums.MobileApplicationMode;
import com.belsatro.recorder.core.domain.model.IStep;
import com.belsatro.recorder.mobile.core.interfaces.IMobileStartRecordingResponse;

import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Filled in by the start-recording jobs as each one finishes.
 */
@Getter
@Setter
@NoArgsConstructor
public class MobileStartRecordingResponse implements IMobileStartRecordingResponse {

    private String remoteServerUrl;

    private MobileApplicationMode applicationMode;

    private Map<String, Object> capabilities;

    private String sessionId;

    private IStep step;
}
