package com.valsafen.android.internal.exceptions;

/**
 * Thrown when the player's view has not been created or was already released.
 */
public class ViewUnavailableException extends Exception {
    public ViewUnavailableException(String message) {
        super(message);
    }
}
