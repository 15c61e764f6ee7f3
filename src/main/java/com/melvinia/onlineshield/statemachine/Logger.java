/*
 * Sends StateMachine messages to Android's debug log under one fixed tag.
 */
package com.melvinia.onlineshield.statemachine;

import android.util.Log;

/**
 * Writes what a StateMachine does to the debug log under the given tag.
 */
public class Logger {

    private final String mTag;

    public Logger(String tag) {
        mTag = tag;
    }

    /**
     * Package-private, so only the state machine classes write through it.
     */
    void log(String message) {
        Log.d(mTag, message);
    }
}
