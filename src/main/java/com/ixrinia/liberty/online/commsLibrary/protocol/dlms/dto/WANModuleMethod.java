/*
 * Groups a version, a method length and a request identifier with start and end commissioning
 * objects, which are created eagerly so neither field starts null.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class WANModuleMethod {
    public short version;

    public short methodLength;
    public short requestIdentifier;


    public StartCommissioning startCommissioning = new StartCommissioning();

    public EndCommissioning endCommissioning = new EndCommissioning();


}
