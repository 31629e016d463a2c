/*
 * Builds an E5D0-headed packet ending in a one-byte checksum from a two-byte hex argument.
 */
package com.ixrinia.liberty.online.communication.bluetooth;

import com.ixrinia.liberty.online.utils.Utils;

public class JSFProtocol {

    /**
     * Swaps the argument's two bytes, so "1234" gives "E5D03412" before the checksum; the argument
     * needs at least four characters.
     */
    public static String generateE5Packet(String E5Packet) {
        //break the packet into bytes
        String tempPacket = "E5D0" + E5Packet.substring(2,4) + E5Packet.substring(0,2);
        //generate checksum
        int checkSum =Utils.generateChecksumCRC16(tempPacket,0);
        // Only the low byte of the CRC is kept, so the checksum adds exactly two hex characters.
        String checksum2 = String.format("%02X", checkSum&0xFF);

        return tempPacket + checksum2;

    }
}
