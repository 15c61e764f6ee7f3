/*
 * Names an event number and the state it leads to. A subclass can add an action through
 * onTransition, which the machine runs before changing state.
 */
package com.melvinia.onlineshield.statemachine;

/**
 * Leads to the target state on an event number. One Transition may be added to several states.
 */
public class Transition {

    private final int mEvent;
    private final State mTarget;

    public Transition(int event, State target) {
        mEvent = event;
        mTarget = target;
    }

    /**
     * The transition's action, run while the machine is still in the state it leaves. Does
     * nothing unless overridden.
     */
    protected void onTransition(Event e) {
    }

    int getEvent() {
        return mEvent;
    }

    /**
     * Fixed at construction, so the same Transition added to several states always leads to the
     * same target.
     */
    State getTarget() {
        return mTarget;
    }
}
