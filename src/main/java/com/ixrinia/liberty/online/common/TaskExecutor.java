/*
 * Single-method callback interface that receives a value of type T to act on.
 */
package com.ixrinia.liberty.online.common;

public interface TaskExecutor<T> {
    void execute(T t);
}
