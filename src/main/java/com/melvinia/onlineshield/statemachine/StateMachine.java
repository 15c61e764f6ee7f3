/*
 * A small event-driven state machine. postEvent queues an Event, and handleQueued drains the queue
 * one event at a time. handle looks up the current state's Transition, runs its action, switches
 * state, calls the machine's hook and enters the target. The mHandling flag is shared by start,
 * handleQueued and handle, which makes nested posts wait their turn.
 */
package com.melvinia.onlineshield.statemachine;

import android.os.Bundle;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Runs to completion: an event posted while a transition or an entry runs (or before start()) is
 * queued and handled after it. An event with no transition from the current state is ignored.
 * A transition runs its action, then onTransition(from, to), then the target's onEnter. Not
 * thread-safe: post from one thread (the app posts on the main thread).
 */
public class StateMachine {

    private final Logger mLogger;
    private final Queue<Event> mQueue = new ArrayDeque<>();
    /**
     * Only read by start(); setting it after start() has no effect until start() is called again.
     */
    private State mInitialState;
    private State mCurrentState;
    /**
     * True while the machine is entering a state or draining the queue. Posts made during that
     * time only queue their event.
     */
    private boolean mHandling;

    public StateMachine(Logger logger) {
        mLogger = logger;
    }

    /**
     * Called after a transition's action, once the machine is in the target state, and before
     * the target's onEnter. Does nothing unless overridden.
     */
    protected void onTransition(State from, State to) {
    }

    /**
     * States are reached through their transitions; adding one only logs it.
     */
    public void addState(State state) {
        mLogger.log("state " + state.getName());
    }

    public void setInitialState(State state) {
        mInitialState = state;
    }

    /**
     * Enters the initial state (its onEnter gets null), then handles the events posted so far.
     */
    public void start() {
        // Setting the flag before onEnter means an event the initial state posts from onEnter is
        // queued rather than handled inside onEnter. handleQueued below then processes it.
        mHandling = true;
        try {
            mCurrentState = mInitialState;
            mLogger.log("start in " + mCurrentState.getName());
            // Throws a NullPointerException one line earlier if setInitialState was never called.
            mCurrentState.onEnter(null);
        } finally {
            // Cleared in finally, so an exception from onEnter cannot leave the machine refusing
            // every later event.
            mHandling = false;
        }
        handleQueued();
    }

    public void postEvent(int event) {
        postEvent(event, null);
    }

    public void postEvent(int event, Bundle extras) {
        mQueue.add(new Event(event, extras));
        handleQueued();
    }

    /**
     * The current state's name; null before start().
     */
    public String getCurrentState() {
        return mCurrentState == null ? null : mCurrentState.getName();
    }

    /**
     * Returns straight away before start(), so early events wait in the queue. It also returns
     * inside a running handler. Example: if B.onEnter posts event 2 while event 1 is being
     * handled, the nested call returns, and this loop then polls 2 and handles it in B.
     */
    private void handleQueued() {
        if (mHandling || mCurrentState == null) {
            return;
        }
        mHandling = true;
        try {
            Event event;
            while ((event = mQueue.poll()) != null) {
                handle(event);
            }
        } finally {
            // If handle throws, the flag is still reset. The remaining queued events stay queued
            // until the next post or start.
            mHandling = false;
        }
    }

    private void handle(Event event) {
        State from = mCurrentState;
        Transition transition = from.getTransition(event.getId());
        if (transition == null) {
            mLogger.log("event " + event.getId() + " ignored in " + from.getName());
            return;
        }
        State to = transition.getTarget();
        mLogger.log("event " + event.getId() + ": " + from.getName() + " -> " + to.getName());
        // The action runs before the state changes, so during it getCurrentState() still names the
        // state being left.
        transition.onTransition(event);
        // Set before both hooks, so onTransition and the target's onEnter already see the new
        // state as current.
        mCurrentState = to;
        onTransition(from, to);
        to.onEnter(event);
    }
}
