package com.galnovan.fifaweekly.service;

/**
 * Interface for notifying view about changes, when an update is happened
 */
public interface IUpdateAction {
    /**
     * Called after a timed update finishes, whether or not it succeeded.
     */
    void onUpdateHappened();
}
