/*
 * Pairs an event number with an optional Bundle, built by StateMachine.postEvent and handed to
 * actions and onEnter.
 */
package com.melvinia.onlineshield.statemachine;

import android.os.Bundle;

/**
 * An event posted to a StateMachine: its number and the Bundle posted with it, if any.
 */
public class Event {

    private final int mId;
    private final Bundle mExtras;

    /**
     * Package-private, so only code in this package, namely StateMachine, creates events.
     */
    Event(int id, Bundle extras) {
        mId = id;
        mExtras = extras;
    }

    /**
     * The number is matched against State's transition map.
     */
    int getId() {
        return mId;
    }

    /**
     * The Bundle given to postEvent(int, Bundle); null for postEvent(int).
     */
    public Bundle getExtras() {
        return mExtras;
    }
}
