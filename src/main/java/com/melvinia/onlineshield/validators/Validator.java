/*
 * Base class for string validators: subclasses implement validate, and validateOrThrow turns a
 * false result into a ValidatorException. That exception's message names the runtime class and
 * includes the rejected input.
 */
package com.melvinia.onlineshield.validators;

public abstract class Validator {
    public abstract boolean validate(String input);

    public void validateOrThrow(String input) {
        if (!validate(input))
            throw new ValidatorException(getValidatorName(), input);
    }

    protected String getValidatorName() {
        return getClass().getSimpleName();
    }

    public static class ValidatorException extends IllegalArgumentException {
        public ValidatorException(String validatorName, String input) {
            super(String.format("%s: cannot validate input: %s", validatorName, input));
        }
    }
}
