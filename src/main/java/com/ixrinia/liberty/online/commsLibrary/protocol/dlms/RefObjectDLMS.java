package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

/**
 * Holder for a value passed by reference: the callee reads and replaces argValue.
 */
public final class RefObjectDLMS<T> {
    /**
     * Public and mutable: the value the callee assigns here is what the caller reads back.
     */
    public T argValue;

    public RefObjectDLMS(T refArg) {
        argValue = refArg;
    }
}
