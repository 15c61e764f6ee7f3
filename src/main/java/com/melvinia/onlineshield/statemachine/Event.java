package com.melvinia.onlineshield.statemachine;

import android.os.Bundle;

/**
 * An event posted to a StateMachine: its number and the Bundle posted with it, if any.
 */
public class Event {

    private final int mId;
    private final Bundle mSatellite;

    Event(int id, Bundle satellite) {
        mId = id;
        mSatellite = satellite;
    }

    int getId() {
        return mId;
    }

    /**
     * The Bundle given to postEvent(int, Bundle); null for postEvent(int).
     */
    public Bundle getSatellite() {
        return mSatellite;
    }
}
