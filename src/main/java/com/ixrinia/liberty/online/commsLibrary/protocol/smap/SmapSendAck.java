/*
 * Pairs a frame type with a payload, which SendSmapMessage fills to describe how a send ended:
 * Acknowledgement after normal completion, or TerminateFrame together with the terminate frame's
 * trailing bytes.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap;

import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;

//todo: refactor code
public class SmapSendAck {
    private CommonEnum.SmapFrameType FrameType;
    private byte[] Payload;

    public final CommonEnum.SmapFrameType getFrameType() {
        return this.FrameType;
    }

    public final byte[] getPayload() {
        return this.Payload;
    }

    public final void setFrameType(final CommonEnum.SmapFrameType value) {
        FrameType = value;
    }

    public final void setPayload(final byte[] value) {
        this.Payload = value;
    }
}
