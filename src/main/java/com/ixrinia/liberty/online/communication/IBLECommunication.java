/*
 * Empty marker interface with no methods; BLECommunicationHandler implements it.
 */
package com.ixrinia.liberty.online.communication;

public interface IBLECommunication {

}
