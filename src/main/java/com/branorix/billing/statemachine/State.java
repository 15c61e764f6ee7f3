/*
 * A node of the state machine that holds its outgoing transitions. StateMachine asks it for the
 * transition on each event, then calls onEntry on the state it enters. Subclasses put their
 * behaviour in onEntry, and the tag lets the owner map a State back to a value of its own.
 */
package com.branorix.billing.statemachine;

import java.util.HashMap;
import java.util.Map;

/**
 * A named state with a tag of the owner's choice and its outgoing transitions, at most one per
 * event number.
 */
public class State {

    private final String mName;
    private final Object mTag;
    /**
     * Keyed by event id, so a lookup for an id with no entry returns null and the machine ignores
     * that event.
     */
    private final Map<Integer, Transition> mTransitions = new HashMap<>();

    public State(String name, Object tag) {
        mName = name;
        mTag = tag;
    }

    /**
     * Called each time the machine enters this state, with the event that led here (null on
     * start()). Does nothing unless overridden.
     */
    protected void onEntry(Event event) {
    }

    /**
     * A later transition for the same event replaces the earlier one.
     */
    public void addTransition(Transition transition) {
        mTransitions.put(transition.getEvent(), transition);
    }

    public Object getTag() {
        return mTag;
    }

    String getName() {
        return mName;
    }

    Transition getTransition(int event) {
        // The int is boxed to Integer for the map lookup.
        return mTransitions.get(event);
    }
}
