package com.facebook;

/**
 * Stand-in for the Facebook SDK's login callback.
 */
public interface g<T> {
    /** Cancelled. */
    void a();

    /** Failed. */
    void a(i error);

    /** Succeeded. */
    void a(T result);
}
