/*
 * Authorizes an IConnection, returning whether it succeeded, and switches between a default key
 * and a unique key.
 */
package com.ixrinia.liberty.online.commsLibrary.interfaces;

public interface IAuthorize {
    boolean authorize(IConnection connection);

    void switchToDefaultKey();

    void switchToUniqueKey();
}
