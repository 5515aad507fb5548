package com.jockeyjs;

import java.util.Map;

/**
 * Stand-in for the bridge's event handler: called on the main thread with the event's JSON
 * payload, numbers as Double.
 */
public abstract class JockeyHandler {

    protected abstract void doPerform(Map<Object, Object> payload);
}
