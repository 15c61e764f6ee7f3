/*
 * An immutable edge: State files it under its event id, and StateMachine switches to the target
 * when that id arrives.
 */
package com.branorix.billing.statemachine;

/**
 * Leads to the target state on an event number.
 */
public class Transition {

    private final int mEvent;
    private final State mTarget;

    public Transition(int event, State target) {
        mEvent = event;
        mTarget = target;
    }

    int getEvent() {
        return mEvent;
    }

    State getTarget() {
        return mTarget;
    }
}
