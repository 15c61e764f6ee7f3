/*
 * A small run-to-completion machine: the owner links States with Transitions, sets the initial
 * one, calls start(), then posts events by id. Every event goes through one queue and is handled
 * in order. The mHandling flag stops an onEntry that posts from recursing, so its events run after
 * it returns. Loggers hear each start, transition and ignored event.
 */
package com.branorix.billing.statemachine;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * Runs to completion: an event posted while an entry runs (or before start()) is queued and
 * handled after it. An event with no transition from the current state is ignored; otherwise the
 * machine moves to the target and calls its onEntry. Not thread-safe: post from one thread.
 */
public class StateMachine {

    private final List<StateMachineLogger> mLoggers = new ArrayList<>();
    private final Queue<Event> mQueue = new ArrayDeque<>();
    private State mInitialState;
    private State mCurrentState;
    /**
     * True while an onEntry or the drain loop runs; handleQueued returns at once when it is set,
     * which turns nested posts into queued ones.
     */
    private boolean mHandling;

    public void addLogger(StateMachineLogger logger) {
        mLoggers.add(logger);
    }

    /**
     * States are reached through their transitions; adding one only logs it.
     */
    public void addState(State state) {
        log("state " + state.getName());
    }

    public void setInitialState(State state) {
        mInitialState = state;
    }

    /**
     * Enters the initial state (its onEntry gets null), then handles the events posted so far.
     */
    public void start() {
        // Set before entering, so events posted from the initial onEntry are only queued and run
        // after it returns.
        mHandling = true;
        try {
            mCurrentState = mInitialState;
            log("start in " + mCurrentState.getName());
            mCurrentState.onEntry(null);
        } finally {
            // Cleared in finally so an exception from onEntry does not leave the machine refusing
            // every later event.
            mHandling = false;
        }
        // Drains events posted before start() and during the initial entry: an event A posted
        // before start waits in the queue and runs here.
        handleQueued();
    }

    public void postEvent(int event) {
        postEvent(new Event(event));
    }

    public void postEvent(Event event) {
        // Example: the onEntry of state S posts B; mHandling is true, so B is only queued, and the
        // outer loop polls it after S's onEntry returns.
        mQueue.add(event);
        handleQueued();
    }

    /**
     * Null before start().
     */
    public State getCurrentState() {
        return mCurrentState;
    }

    private void handleQueued() {
        // Before start() mCurrentState is null, so posted events just accumulate.
        if (mHandling || mCurrentState == null) {
            return;
        }
        mHandling = true;
        try {
            Event event;
            while ((event = mQueue.poll()) != null) {
                // A handled event may enter a state whose onEntry posts more events; they land in
                // this same queue and this loop picks them up.
                handle(event);
            }
        } finally {
            // Reset even when a handler throws; events still queued then stay until the next
            // postEvent or start drains them.
            mHandling = false;
        }
    }

    private void handle(Event event) {
        State from = mCurrentState;
        Transition transition = from.getTransition(event.getId());
        if (transition == null) {
            log("event " + event.getId() + " ignored in " + from.getName());
            return;
        }
        // The state switches before onEntry runs, so getCurrentState inside onEntry already
        // returns the target.
        mCurrentState = transition.getTarget();
        log("event " + event.getId() + ": " + from.getName() + " -> " + mCurrentState.getName());
        mCurrentState.onEntry(event);
    }

    private void log(String message) {
        for (StateMachineLogger logger : mLoggers) {
            logger.log(message);
        }
    }
}
