/*
 * Names the kinds of meter task a caller can be carrying out.
 */
package com.gartenix.liberty.online.Comms.Protocol.Pact;

public enum CurrentTask {
    GetABC, GetAccountBalance, ConnectDevice, Offline, Online, Reissue, Applaunch, RetryToken
}
