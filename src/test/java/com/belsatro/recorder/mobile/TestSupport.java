/*
 * Builds what the tests need to join the recorder plug-in. newProject opens a temporary folder as
 * the current project. start creates a new Eclipse context holding the given broker and has
 * ContextInjectionFactory create MobileRecorderAddon in it, so the services the addon provides can
 * be fetched from that context. sessionContext and recordLocal build on start's context.
 */
package com.belsatro.recorder.mobile;

import com.belsatro.mobile.core.enums.MobileDevicePlatform;
import com.belsatro.recorder.mobile.core.application.IMobileRecorderSessionContext;
import com.belsatro.recorder.mobile.core.domain.IMobileRecorderManager;
import com.belsatro.recorder.mobile.core.interfaces.IMobileStartRecordingResponse;
import com.belsatro.recorder.mobile.core.models.MobileRecordingConnection;
import com.kms.katalon.controller.ProjectController;
import com.kms.katalon.execution.addon.EventBrokerStandIn;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;

/** Joins the plug-in as the host IDE does: a current project, a context with a broker, the addon. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * The folder is left on disk after the test. IOException is rethrown unchecked so callers need
     * no throws clause.
     */
    public static Path newProject() {
        try {
            Path folder = Files.createTempDirectory("project");
            ProjectController.getInstance().openProject(folder.toString());
            return folder;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static IEclipseContext start(IEventBroker broker) {
        IEclipseContext context = EclipseContextFactory.create();
        // The broker must be in the context before the addon is made, because the addon is created
        // by injection from this context.
        context.set(IEventBroker.class, broker);
        ContextInjectionFactory.make(MobileRecorderAddon.class, context);
        return context;
    }

    public static IMobileRecorderSessionContext sessionContext() {
        // Each call creates a new context and a new addon.
        return start(new EventBrokerStandIn()).get(IMobileRecorderSessionContext.class);
    }

    /** Starts a LOCAL recording of the app file (its screen XML) and tells the session context. */
    public static IMobileStartRecordingResponse recordLocal(IEclipseContext context, MobileDevicePlatform platform,
            Path appFile) throws Exception {
        // Uses the fixed device id "emulator-5554" and passes null as the last argument. Waiting
        // longer than 60 s throws TimeoutException.
        IMobileStartRecordingResponse response = context.get(IMobileRecorderManager.class)
                .startLocalRecordingAsync(platform, "emulator-5554", appFile.toString(), null).get(60, TimeUnit.SECONDS);
        // The session context learns of the recording only through this call, using the session id
        // from the response.
        context.get(IMobileRecorderSessionContext.class).onRecordingStarted(response.getSessionId(), platform,
                new MobileRecordingConnection("connection-1"));
        return response;
    }
}
