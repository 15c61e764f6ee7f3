/*
 * Stand-in for the DataDroid library (not served by any registry): only the members this
 * project calls, written from its callers.
 */
package com.foxykeep.datadroid.exception;

/**
 * Base of the errors an operation defines itself; reported through onRequestCustomError.
 */
public class CustomRequestException extends Exception {
}
