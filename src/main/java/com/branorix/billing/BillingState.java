/*
 * Lists the phases a billing helper's state machine can be in.
 */
package com.branorix.billing;

/**
 * Billing's states, one per state of its state machine.
 */
public enum BillingState {
    UNINITIALIZED,
    SETUP,
    READY,
    QUERY,
    PURCHASE,
    CONSUME
}
