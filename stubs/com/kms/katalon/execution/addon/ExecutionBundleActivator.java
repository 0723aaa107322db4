// Stand-in for the host IDE's execution bundle activator: owns the execution side's event broker.
package com.kms.katalon.execution.addon;

import org.eclipse.e4.core.services.events.IEventBroker;

public class ExecutionBundleActivator {
    private static final ExecutionBundleActivator INSTANCE = new ExecutionBundleActivator();

    private final IEventBroker eventBroker = new EventBrokerStandIn();

    public static ExecutionBundleActivator getInstance() {
        return INSTANCE;
    }

    public IEventBroker getEventBroker() {
        return eventBroker;
    }
}
