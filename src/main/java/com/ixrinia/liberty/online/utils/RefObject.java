package com.ixrinia.liberty.online.utils;

/**
 * Holder for a value passed by reference: the callee reads and replaces argValue.
 */
public final class RefObject<T> {
    /**
     * This field is public and mutable so that the callee can write its result here for the caller
     * to read back.
     */
    public T argValue;

    public RefObject(T refArg) {
        argValue = refArg;
    }
}
