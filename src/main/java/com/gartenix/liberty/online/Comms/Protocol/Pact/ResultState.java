/*
 * Outcome codes; ProcessMeterData.getValidResponse assigns only TIME_OUT and COMMS_FAIL.
 */
package com.gartenix.liberty.online.Comms.Protocol.Pact;

public enum ResultState {

    TOKEN_SUCCESSFUL,
    TOKEN_NOT_SUCCESSFUL,
    TIME_OUT, COMMS_FAIL,
    WAIT,
    NO_RESULT,
    ACCEPTED,
    REJECTED
}
