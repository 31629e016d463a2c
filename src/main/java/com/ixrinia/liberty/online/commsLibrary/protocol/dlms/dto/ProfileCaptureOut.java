/*
 * Holds a profile's capture-object list, with a separately set count.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class ProfileCaptureOut extends DlmsOut {
    public int CaptureObjectCount = 0;
    public ProfileCaptureObject[] CaptureObjects = new ProfileCaptureObject[0];
}
