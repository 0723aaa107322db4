/*
 * Inputs for one recorder playback, built through Lombok's builder and exposed through getters
 * only.
 */
package com.belsatro.execution.dto.request;

import com.kms.katalon.entity.project.ProjectEntity;
import com.kms.katalon.entity.variable.VariableEntity;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class RecordPlaybackRequest {
    private ProjectEntity project;

    private String executionProfile;

    private String script;

    private List<VariableEntity> variables;

    private String driverName;

    private String sessionId;

    private String remoteServerUrl;

    /**
     * Path of a JSON map from test object id to captured object; playback treats a missing file as
     * having no captured objects.
     */
    private String capturedTestObjectsFilePath;
}
