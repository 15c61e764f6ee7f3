package com.melvinia.onlineshield.communication.api.request;

import com.foxykeep.datadroid.exception.CustomRequestException;

/**
 * Tagging class for exceptions.
 */
public class CustomException extends CustomRequestException {
}
