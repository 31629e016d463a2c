/*
 * Describes an expected packet; getValidResponse prefix-matches dataFrame and takes reason
 * messages from displayPacket.
 */
package com.gartenix.liberty.online.Comms.Protocol.Pact;

import java.util.ArrayList;

public class PacketInfo {
    public String[] bytes;
    public String dataFrame;
    public Boolean[] checkByte;
    public ArrayList<String> displayPacket;
}
