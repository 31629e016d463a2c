/*
 * Mutable pair of message type and payload passed to and from MlpCore. The no-argument constructor
 * and Clear give ProtocolControl with no payload, and Make gives Application. The byte-array
 * constructor gives Operation, as ProcessTask uses. Validate rejects a null payload.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.mlp;

public class MlpMessage {

    public MlpMessageType MsgType;
    public byte[] Payload;

    public MlpMessage() {
        MsgType = MlpMessageType.ProtocolControl;
        Payload = null;
    }

    public void Clear() {
        MsgType = MlpMessageType.ProtocolControl;
        Payload = null;
    }

    public void Make(byte[] payload) {
        MsgType = MlpMessageType.Application;
        Payload = payload;
    }

    public MlpMessage(MlpMessageType messageType, byte[] payload) {
        MsgType = messageType;
        Payload = payload;
    }

    public MlpMessage(byte[] pPayload) {
        this.MsgType = MlpMessageType.Operation;
        Payload = pPayload;
    }

}
