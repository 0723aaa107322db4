package com.belsatro.execution.controller;

import com.belsatro.execution.dto.request.RecordPlaybackRequest;
import com.belsatro.execution.model.ExecutionTestResult;

import java.util.concurrent.CompletableFuture;

/**
 * Plays a recorded script back on the live driver session.
 */
public interface IRecorderExecutionController {
    /**
     * Returns before playback ends; the future completes with the playback result.
     */
    CompletableFuture<ExecutionTestResult> executeAsync(RecordPlaybackRequest request);

    /**
     * Ends the running playback, if any.
     */
    void stop();
}
