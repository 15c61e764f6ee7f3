/*
 * Wraps one postEvent call so it can be handed to anything that runs Runnables; the machine and
 * the event id are fixed when the object is built.
 */
package com.melvinia.onlineshield;

import com.melvinia.onlineshield.statemachine.StateMachine;

/**
 * Posts one event to a state machine when run, e.g. handed to runOnUiThread from another thread.
 */
public class PostEventRunnable implements Runnable {

    private final StateMachine mStateMachine;
    private final int mEvent;

    public PostEventRunnable(StateMachine stateMachine, int event) {
        mStateMachine = stateMachine;
        mEvent = event;
    }

    @Override
    public void run() {
        mStateMachine.postEvent(mEvent);
    }
}
