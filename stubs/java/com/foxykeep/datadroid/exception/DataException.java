/*
 * Stand-in for the DataDroid library (not served by any registry): only the members this
 * project calls, written from its callers.
 */
package com.foxykeep.datadroid.exception;

/**
 * An answer whose data could not be used.
 */
public class DataException extends Exception {
}
