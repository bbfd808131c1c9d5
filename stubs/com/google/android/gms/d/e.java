package com.google.android.gms.d;

/**
 * Stand-in for Google's finished task: a result, or the exception it failed with.
 */
public class e<T> {
    private final T mResult;
    private final Exception mException;

    public e(T result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    /** The result; the failure is thrown as the given type where it is one. */
    public <X extends Throwable> T a(Class<X> type) throws X {
        if (mException != null) {
            if (type.isInstance(mException)) {
                throw type.cast(mException);
            }
            throw new IllegalStateException(mException);
        }
        return mResult;
    }
}
