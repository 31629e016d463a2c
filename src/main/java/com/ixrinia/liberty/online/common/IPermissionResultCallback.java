/*
 * Four callbacks, one for each permission-request outcome.
 */
package com.ixrinia.liberty.online.common;

public interface IPermissionResultCallback {
    void PermissionGranted();
    void PartialPermissionGranted();
    void PermissionDenied();
    void NeverAskAgain();
}
