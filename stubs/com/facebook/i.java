package com.facebook;

/**
 * Stand-in for the Facebook SDK's exception.
 */
public class i extends RuntimeException {
    public i(String message) {
        super(message);
    }
}
