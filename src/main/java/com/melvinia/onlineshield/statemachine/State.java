/*
 * Maps each event number to at most one Transition. StateMachine asks the current state for the
 * transition of each event it handles, and calls onEnter after the machine arrives. Subclasses put
 * their behaviour in onEnter.
 */
package com.melvinia.onlineshield.statemachine;

import java.util.HashMap;
import java.util.Map;

/**
 * A named state with its outgoing transitions, at most one per event number.
 */
public class State {

    private final String mName;
    /**
     * Keyed by Transition.getEvent(), so two transitions for the same number cannot both be kept.
     */
    private final Map<Integer, Transition> mTransitions = new HashMap<>();

    public State(String name) {
        mName = name;
    }

    /**
     * Called each time the machine enters this state, with the event that led here (null on
     * start()). Does nothing unless overridden.
     */
    protected void onEnter(Event e) {
    }

    /**
     * A later transition for the same event replaces the earlier one.
     */
    public void addTransition(Transition transition) {
        mTransitions.put(transition.getEvent(), transition);
    }

    String getName() {
        return mName;
    }

    /**
     * Returns null when no transition is registered for the number; StateMachine then logs the
     * event and drops it.
     */
    Transition getTransition(int event) {
        return mTransitions.get(event);
    }
}
