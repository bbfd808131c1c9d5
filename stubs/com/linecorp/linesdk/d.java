package com.linecorp.linesdk;

/**
 * Stand-in for the LINE SDK's response codes.
 */
public enum d {
    SUCCESS,
    CANCEL,
    INTERNAL_ERROR
}
