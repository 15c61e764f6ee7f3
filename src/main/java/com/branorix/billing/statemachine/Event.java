/*
 * Base of everything posted to the state machine: the id selects the transition from the current
 * state. Subclasses add typed payloads beside the optional Bundle.
 */
package com.branorix.billing.statemachine;

import android.os.Bundle;

/**
 * An event posted to a StateMachine: its number and, optionally, extras.
 */
public class Event {

    private final int mId;
    private final Bundle mExtras;

    public Event(int id) {
        this(id, null);
    }

    public Event(int id, Bundle extras) {
        mId = id;
        mExtras = extras;
    }

    /**
     * Package-private: only statemachine classes such as StateMachine read the id, to look up a
     * transition.
     */
    int getId() {
        return mId;
    }

    /**
     * Null for an event made without extras.
     */
    public Bundle getExtras() {
        return mExtras;
    }
}
