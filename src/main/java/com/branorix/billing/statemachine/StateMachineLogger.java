/*
 * Forwards state machine messages to Android's debug log under one tag; StateMachine calls log for
 * every step it logs.
 */
package com.branorix.billing.statemachine;

import android.util.Log;

/**
 * Writes what a StateMachine does to the debug log under the given tag.
 */
public class StateMachineLogger {

    private final String mTag;

    public StateMachineLogger(String tag) {
        mTag = tag;
    }

    void log(String message) {
        Log.d(mTag, message);
    }
}
