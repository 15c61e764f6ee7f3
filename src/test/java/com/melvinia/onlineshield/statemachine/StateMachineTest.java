/*
 * Drives a small three-state machine along a cancel path and records every hook, action and entry
 * in trace. The path includes an event with no transition from the current state and an event
 * posted from inside a state's entry. The final comparison fixes the exact order in which the
 * machine calls these overrides.
 */
package com.melvinia.onlineshield.statemachine;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.melvinia.onlineshield.PostEventRunnable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StateMachineTest {

    /**
     * Event codes used only within this test; each transition is keyed by one of them, so the
     * values only need to differ from each other.
     */
    private static final int PREPARE = 4;
    private static final int CANCEL = 14;
    private static final int CANCEL_DONE = 15;

    private final List<String> trace = new ArrayList<>();
    private StateMachine fsm;

    /**
     * MainActivity2's cancel path: the cancelled state posts its way back to idle from its entry.
     */
    @Test
    public void runsToCompletionAndIgnoresEventsWithoutTransition() {
        fsm = new StateMachine(new Logger("test")) {
            @Override
            public void onTransition(State from, State to) {
                // The expected trace shows this hook running with the target state already
                // current, for example "hook in preparing" on the move from idle.
                trace.add("hook in " + getCurrentState());
            }
        };
        State idle = new State("idle") {
            @Override
            public void onEnter(Event e) {
                trace.add("enter idle");
            }
        };
        State preparing = new State("preparing");
        State cancelled = new State("cancelled") {
            @Override
            public void onEnter(Event e) {
                // Posting from onEnter does not switch states at once: the next line still reads
                // cancelled. The queued CANCEL_DONE runs afterwards and leads back to idle.
                fsm.postEvent(CANCEL_DONE);
                trace.add("enter cancelled, still " + fsm.getCurrentState());
            }
        };
        idle.addTransition(new Transition(PREPARE, preparing));
        preparing.addTransition(new Transition(CANCEL, cancelled) {
            @Override
            public void onTransition(Event e) {
                trace.add("action in " + fsm.getCurrentState() + " for " + e.getExtras().getString("why"));
            }
        });
        cancelled.addTransition(new Transition(CANCEL_DONE, idle));
        fsm.addState(idle);
        fsm.addState(preparing);
        fsm.addState(cancelled);
        fsm.setInitialState(idle);
        fsm.start();

        // idle has no transition for CANCEL, so this event changes nothing and adds no trace
        // entry.
        fsm.postEvent(CANCEL);
        // Running the PostEventRunnable directly delivers PREPARE, which moves idle to preparing.
        new PostEventRunnable(fsm, PREPARE).run();
        Bundle extras = new Bundle();
        extras.putString("why", "user");
        // The extras travel with the event to the transition's onTransition, which reads "why"
        // from them.
        fsm.postEvent(CANCEL, extras);

        // The expected order is as follows. Start enters idle. A transition's action runs while
        // the source state is still current. The hook then sees the target state. The target's
        // onEnter comes last.
        assertEquals(Arrays.asList(
                "enter idle",
                "hook in preparing",
                "action in preparing for user",
                "hook in cancelled",
                "enter cancelled, still cancelled",
                "hook in idle",
                "enter idle"), trace);
        assertEquals("idle", fsm.getCurrentState());
    }
}
