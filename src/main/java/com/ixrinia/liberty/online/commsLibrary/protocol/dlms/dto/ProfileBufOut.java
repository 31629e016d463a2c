/*
 * Holds the profile buffer rows read back, with a separately set count.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class ProfileBufOut extends DlmsOut {
    public int EntriesCount = 0;
    public ProfileBufEntry[] BufEntries = new ProfileBufEntry[0];
}
