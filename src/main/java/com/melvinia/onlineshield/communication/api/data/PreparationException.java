/*
 * Checked exception for a failed preparation step: the status name becomes the message, e.g.
 * "NETWORK_ERROR", and getStatus returns the enum value.
 */
package com.melvinia.onlineshield.communication.api.data;

/**
 * A step of the connection preparation failed; the status says how.
 */
public class PreparationException extends Exception {

    private final PreparationData.Status status;

    public PreparationException(PreparationData.Status status) {
        super(status.name());
        this.status = status;
    }

    public PreparationData.Status getStatus() {
        return status;
    }
}
