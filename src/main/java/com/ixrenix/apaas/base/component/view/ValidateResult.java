package com.ixrenix.apaas.base.component.view;

/**
 * Outcome of a control's validation: passed or not, and the message to show when it did not.
 */
public class ValidateResult {
    private final boolean isTrue;
    private final String message;

    public ValidateResult(boolean isTrue, String message) {
        this.isTrue = isTrue;
        this.message = message;
    }

    public static ValidateResult right() {
        return new ValidateResult(true, "");
    }

    public boolean isTrue() {
        return isTrue;
    }

    public String getMessage() {
        return message;
    }
}
