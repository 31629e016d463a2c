package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class PushSetUpOut extends DlmsOut {
    /**
     * The count on the next line is set apart from this array and is not derived from its length.
     */
    public ProfileCaptureObject[] push_object_list = null;
    public int push_object_list_count;
    public SendDestinationAndMethod send_destination_and_method = new SendDestinationAndMethod();
}
