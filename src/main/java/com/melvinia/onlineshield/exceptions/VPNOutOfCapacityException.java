package com.melvinia.onlineshield.exceptions;

/**
 * The licence's traffic is used up.
 */
public class VPNOutOfCapacityException extends Exception {
}
