// Stands in for the host IDE loading the plug-in: opens the project folder args[0], starts the plug-in and prints its configuration.
package com.kms.katalon.example;

import com.belsatro.recorder.mobile.MobileRecorderAddon;
import com.belsatro.recorder.mobile.core.application.IMobileRecorderSessionContext;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kms.katalon.controller.ProjectController;
import com.kms.katalon.execution.addon.EventBrokerStandIn;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;

public class RecorderExample {

    public static void main(String[] args) throws Exception {
        ProjectController.getInstance().openProject(args[0]);
        IEclipseContext context = EclipseContextFactory.create();
        context.set(IEventBroker.class, new EventBrokerStandIn());
        ContextInjectionFactory.make(MobileRecorderAddon.class, context);
        IMobileRecorderSessionContext recorder = context.get(IMobileRecorderSessionContext.class);
        recorder.initialize();
        System.out.println(new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(recorder.getConfiguration()));
    }
}
