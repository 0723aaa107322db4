// Stand-in for the host IDE's event broker: delivers each event at once to the handlers subscribed to its topic.
package com.kms.katalon.execution.addon;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

public class EventBrokerStandIn implements IEventBroker {
    private final List<Map.Entry<String, EventHandler>> subscriptions = new CopyOnWriteArrayList<>();

    @Override
    public boolean send(String topic, Object data) {
        Event event = new Event(topic, Collections.singletonMap(IEventBroker.DATA, data));
        for (Map.Entry<String, EventHandler> subscription : subscriptions) {
            if (matches(subscription.getKey(), topic)) {
                subscription.getValue().handleEvent(event);
            }
        }
        return true;
    }

    /**
     * Unlike Eclipse's broker, which delivers post asynchronously, this stub delivers it at once
     * on the caller's thread.
     */
    @Override
    public boolean post(String topic, Object data) {
        return send(topic, data);
    }

    @Override
    public boolean subscribe(String topic, EventHandler handler) {
        subscriptions.add(Map.entry(topic, handler));
        return true;
    }

    @Override
    public boolean subscribe(String topic, String filter, EventHandler handler, boolean headless) {
        // Eclipse's broker applies filters as OSGi filters; this stub throws instead.
        if (filter != null) {
            throw new UnsupportedOperationException("Event filters are not supported: " + filter);
        }
        return subscribe(topic, handler);
    }

    @Override
    public boolean unsubscribe(EventHandler handler) {
        return subscriptions.removeIf(subscription -> subscription.getValue() == handler);
    }

    /**
     * A subscription topic ending in "*" matches every topic that starts with what precedes it.
     */
    private static boolean matches(String subscribedTopic, String topic) {
        if (subscribedTopic.endsWith("*")) {
            return topic.startsWith(subscribedTopic.substring(0, subscribedTopic.length() - 1));
        }
        return subscribedTopic.equals(topic);
    }
}
