/*
 * Holds one recording's state in memory: the device platform, the connections keyed by id, and
 * ordered lists of steps, captured objects and variables. Steps and variables are replaced as a
 * whole from arrays, while objects are only appended here. The pause state is never stored; it is
 * worked out from the connections each time it is asked for.
 */
package com.belsatro.recorder.mobile.core.models;

import com.belsatro.mobile.core.enums.MobileDevicePlatform;
import com.belsatro.recorder.core.domain.model.ICapturedObject;
import com.belsatro.recorder.core.domain.model.IStep;
import com.belsatro.recorder.core.domain.model.IVariable;
import com.belsatro.recorder.mobile.core.application.IMobileRecorderSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every method locks on the session itself, the same monitor the session context holds while it
 * rewrites steps or objects. List getters return a snapshot copy, so callers may index, subList
 * or iterate it while the recording goes on adding to the session.
 */
public class MobileRecorderSession implements IMobileRecorderSession {

    /**
     * Fixed at construction, so getId can read it without taking the lock.
     */
    private final String id;

    private MobileDevicePlatform mobileDevicePlatform;

    private final Map<String, IMobileRecordingConnection> connections = new LinkedHashMap<>();

    private final List<IStep> steps = new ArrayList<>();

    private final List<ICapturedObject> objects = new ArrayList<>();

    private final List<IVariable> variables = new ArrayList<>();

    public MobileRecorderSession(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public synchronized MobileDevicePlatform getMobileDevicePlatform() {
        return mobileDevicePlatform;
    }

    @Override
    public synchronized void setMobileDevicePlatform(MobileDevicePlatform mobileDevicePlatform) {
        this.mobileDevicePlatform = mobileDevicePlatform;
    }

    @Override
    public synchronized void addMobileRecordingConnection(IMobileRecordingConnection connection) {
        // A second connection with an id already present replaces the first, and keeps the first
        // one's position in the insertion-ordered map.
        connections.put(connection.getId(), connection);
    }

    @Override
    public synchronized void addObject(ICapturedObject object) {
        objects.add(object);
    }

    @Override
    public synchronized ICapturedObject getObject(String id) {
        // A linear scan that returns the first object whose id equals the argument, or null when
        // none does; a null argument throws NullPointerException, because equals is called on it.
        return objects.stream().filter(o -> id.equals(o.getId())).findFirst().orElse(null);
    }

    @Override
    public synchronized List<ICapturedObject> getObjects() {
        return new ArrayList<>(objects);
    }

    @Override
    public synchronized void addStep(IStep step) {
        steps.add(step);
    }

    @Override
    public synchronized List<IStep> getSteps() {
        return new ArrayList<>(steps);
    }

    @Override
    public synchronized void setSteps(IStep[] steps) {
        // Clearing and refilling happen under one lock, so a concurrent getSteps sees either the
        // old steps or the new ones, never a mix of both.
        this.steps.clear();
        this.steps.addAll(Arrays.asList(steps));
    }

    @Override
    public synchronized List<IVariable> getVariables() {
        return new ArrayList<>(variables);
    }

    @Override
    public synchronized void setVariables(IVariable[] variables) {
        // The same whole-list swap as setSteps, so the variables are never seen half replaced.
        this.variables.clear();
        this.variables.addAll(Arrays.asList(variables));
    }

    @Override
    public synchronized boolean isRecordingPausing() {
        // True as soon as any one connection is paused; with no connections it is false.
        return connections.values().stream().anyMatch(IMobileRecordingConnection::isPaused);
    }

    /**
     * An id that names no connection of this recording changes nothing.
     */
    @Override
    public synchronized void pauseRecording(String connectionId) {
        IMobileRecordingConnection connection = connections.get(connectionId);
        if (connection != null) {
            connection.setPaused(true);
        }
    }

    @Override
    public synchronized void resumeRecording(String connectionId) {
        // As in pauseRecording, an id that names no connection is ignored.
        IMobileRecordingConnection connection = connections.get(connectionId);
        if (connection != null) {
            connection.setPaused(false);
        }
    }
}
