package com.ixrinia.liberty.online.communication.bluetooth;

import java.util.ArrayList;

/***
 * This class will be used to hold
 * the packet details.
 */

public class PacketInfo {
    public String[] bytes;
    /**
     * Used together with bytes to say which positions take part in matching.
     */
    public Boolean[] checkByte;
    public String dataFrame;
    public ArrayList<String> displayPacket;
}
