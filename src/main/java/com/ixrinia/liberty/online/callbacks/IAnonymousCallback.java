/*
 * Generic one-method callback that turns a T input into an E result.
 */
package com.ixrinia.liberty.online.callbacks;

public interface IAnonymousCallback<E, T> {
    E execute(T data);
}
