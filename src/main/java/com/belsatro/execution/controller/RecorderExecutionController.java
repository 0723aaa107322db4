package com.belsatro.execution.controller;

import com.belsatro.execution.dto.request.RecordPlaybackRequest;
import com.belsatro.execution.model.ExecutionTestResult;

import java.util.concurrent.CompletableFuture;

public class RecorderExecutionController implements IRecorderExecutionController {

    @Override
    public CompletableFuture<ExecutionTestResult> executeAsync(RecordPlaybackRequest request) {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public void stop() {
        throw new UnsupportedOperationException("TODO");
    }
}
