package com.belsatro.recorder.mobile.domain;

import com.belsatro.recorder.core.domain.exception.RecordingException;

import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * A recorder job whose outcome is reported through a CompletableFuture. All such jobs form one
 * family, so cleanup can cancel and join them together.
 */
public abstract class MobileRecorderJob extends Job {

    /**
     * Shared by every subclass, so one cancel or join on this family through the job manager
     * reaches them all.
     */
    static final String FAMILY = "com.belsatro.recorder.mobile.MobileRecorderJob";

    public MobileRecorderJob(String name) {
        super(name);
    }

    @Override
    public boolean belongsTo(Object family) {
        return FAMILY.equals(family);
    }

    /**
     * When the monitor is cancelled, the future is completed exceptionally and true is returned,
     * so run can return CANCEL_STATUS at once.
     */
    protected boolean checkCancelled(IProgressMonitor monitor, CompletableFuture<?> future) {
        // A null monitor counts as not cancelled.
        if (monitor != null && monitor.isCanceled()) {
            future.completeExceptionally(new RecordingException("Job '" + getName() + "' has been cancelled"));
            return true;
        }
        return false;
    }

    /**
     * Ties the future to this job: if the job ends without completing the future (for example
     * when run throws, or the job is cancelled before it runs), the future fails; if the caller
     * cancels the future, the job is cancelled.
     */
    public void guardFuture(CompletableFuture<?> future) {
        addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                // A future that run already completed keeps its outcome. This listener only covers
                // jobs that ended without completing it.
                if (future.isDone()) {
                    return;
                }
                IStatus result = event.getResult();
                // The result may be null. Then there is no cause, and the wrapped message says "no
                // result".
                Throwable cause = result != null ? result.getException() : null;
                // A RecordingException thrown out of run (such as DriverNotInitializedException)
                // reaches the caller as it is; anything else is wrapped.
                if (cause instanceof RecordingException) {
                    future.completeExceptionally(cause);
                } else {
                    String status = result != null ? result.getMessage() : "no result";
                    future.completeExceptionally(new RecordingException(
                            "Job '" + getName() + "' ended without a result: " + status, cause));
                }
            }
        });
        // whenComplete also fires on normal or exceptional completion, but only cancellation
        // cancels the job. If the future is already complete, this runs at once.
        future.whenComplete((value, error) -> {
            if (future.isCancelled()) {
                cancel();
            }
        });
    }
}
