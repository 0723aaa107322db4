/*
 * Wires up the mobile recorder when the e4 framework calls start. Each service is built by
 * ContextInjectionFactory.make against the IDE context and then stored under its interface, so
 * other classes can inject it by interface type. Because make injects from that same context, a
 * service that needs another must be registered after it. MobileRecorderSessionContext comes last,
 * so it can receive any of the services above.
 */
package com.belsatro.recorder.mobile;

import com.belsatro.execution.controller.IRecorderExecutionController;
import com.belsatro.execution.controller.RecorderExecutionController;
import com.belsatro.mobile.core.interfaces.IMobileProviderFactory;
import com.belsatro.mobile.models.MobileProviderFactory;
import com.belsatro.recorder.core.infrastructure.IKeywordDefinitionProvider;
import com.belsatro.recorder.core.infrastructure.ITestCaseService;
import com.belsatro.recorder.core.infrastructure.IVariableService;
import com.belsatro.recorder.core.infrastructure.KeywordDefinitionProvider;
import com.belsatro.recorder.core.infrastructure.TestCaseService;
import com.belsatro.recorder.core.infrastructure.VariableService;
import com.belsatro.recorder.mobile.application.MobileRecorderSessionContext;
import com.belsatro.recorder.mobile.core.application.IMobileRecorderSessionContext;
import com.belsatro.recorder.mobile.core.domain.IMobileRecorderManager;
import com.belsatro.recorder.mobile.core.infrastructure.IMobileRecorderPreferences;
import com.belsatro.recorder.mobile.domain.MobileRecorderManager;
import com.belsatro.recorder.mobile.infrastructure.MobileRecorderPreferences;

import jakarta.annotation.PostConstruct;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

/**
 * The plug-in's start: an e4 addon that creates the recorder's services and sets each into the IDE's
 * context under its interface.
 */
public class MobileRecorderAddon {

    @PostConstruct
    public void start(IEclipseContext context) {
        // The provider factory and preferences come first, ahead of the services that may depend
        // on them.
        register(context, IMobileProviderFactory.class, MobileProviderFactory.class);
        register(context, IMobileRecorderPreferences.class, MobileRecorderPreferences.class);
        register(context, IKeywordDefinitionProvider.class, KeywordDefinitionProvider.class);
        register(context, ITestCaseService.class, TestCaseService.class);
        register(context, IVariableService.class, VariableService.class);
        register(context, IRecorderExecutionController.class, RecorderExecutionController.class);
        register(context, IMobileRecorderManager.class, MobileRecorderManager.class);
        register(context, IMobileRecorderSessionContext.class, MobileRecorderSessionContext.class);
    }

    private <T> void register(IEclipseContext context, Class<T> type, Class<? extends T> implementation) {
        // Each implementation is created once here, so everything that injects the interface
        // shares this single instance.
        context.set(type, ContextInjectionFactory.make(implementation, context));
    }
}
