/*
 * Wraps one Rebound spring with its own spring system and forwards its motion to a listener as
 * floats. Callers move it with setEndValue. Each update reports the current value, and coming to
 * rest reports the end value.
 */
package com.galnovan.fifaweekly.utils;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;

/**
 * Handles bounces on screen
 */
public class CommonSpringHandler implements SpringListener {
    private double tension;
    private double damper;
    private OnSpringEventListener onSpringEventListener;
    private SpringSystem springSystem;
    private Spring spring;
    /**
     * Used by the one-argument constructor: tension 300, damping 20.
     */
    private static final double TENSION_DEFAULT = 300;
    private static final double DAMPER_DEFAULT = 20;

    public CommonSpringHandler(OnSpringEventListener listener) {
        this(TENSION_DEFAULT, DAMPER_DEFAULT, listener);
    }

    public CommonSpringHandler(double tension, double damper, OnSpringEventListener listener) {
        this.tension = tension;
        this.damper = damper;
        this.onSpringEventListener = listener;
        // Each handler creates its own spring system rather than sharing one.
        this.springSystem = SpringSystem.create();
        spring = springSystem.createSpring();
        SpringConfig config = new SpringConfig(tension, damper);
        spring.setSpringConfig(config);
        // Registering this object as a listener is what routes spring events to
        // onSpringEventListener.
        spring.addListener(this);
    }

    public void setEndValue(double endValue) {
        spring.setEndValue(endValue);
    }

    @Override
    public void onSpringUpdate(Spring spring) {
        onSpringEventListener.onSpringUpdate((float) spring.getCurrentValue());
    }

    @Override
    public void onSpringAtRest(Spring spring) {
        onSpringEventListener.onSpringAtRest((float) spring.getEndValue());
    }

    /**
     * Activation and end-state changes are not forwarded to the listener.
     */
    @Override
    public void onSpringActivate(Spring spring) {

    }

    @Override
    public void onSpringEndStateChange(Spring spring) {

    }

    public interface OnSpringEventListener {
        void onSpringUpdate(float value);

        void onSpringAtRest(float endValue);
    }
}
