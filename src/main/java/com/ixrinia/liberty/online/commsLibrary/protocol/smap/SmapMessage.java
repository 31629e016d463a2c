/*
 * Mutable holder for one SMAP application message, filled through setters and read through
 * getters. Smap's Preparepayload and PrepareCommandControl read the object id, flags, logical
 * device, sequence number, command id and payload to build an outgoing frame. ReadSmapMessage
 * creates a new instance and sets the same fields from a reply, plus the raw two command-control
 * bytes.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap;

import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;

public class SmapMessage {
    /**
     * Sent and received as two bytes.
     */
    private int ObjectId;
    /**
     * Set only on received messages; outgoing control bytes are rebuilt from the separate flag and
     * device fields.
     */
    private byte[] CommandControl;
    private byte[] Payload;
    /**
     * Defaults to the first CommandType constant. LogicalDeviceID and CommandDirection start as
     * null, which PrepareCommandControl encodes as device bits 0 and no direction bit.
     */
    private CommonEnum.CommandType commandType = CommonEnum.CommandType.values()[0];
    private CommonEnum.LogicalDevice LogicalDeviceID;
    private boolean DisableDefaultResponse;
    private boolean ManufacturerSpecific;
    private CommonEnum.CommandDirection CommandDirection;
    private byte SequenceNo;
    private byte CommandId;

    public final byte[] getCommandControl() {
        return this.CommandControl;
    }

    public final CommonEnum.CommandDirection getCommandDirection() {
        return this.CommandDirection;
    }

    public final byte getCommandId() {
        return this.CommandId;
    }

    public final CommonEnum.CommandType getCommandType() {
        return this.commandType;
    }

    public final boolean getDisableDefaultResponse() {
        return this.DisableDefaultResponse;
    }

    public final CommonEnum.LogicalDevice getLogicalDeviceID() {
        return this.LogicalDeviceID;
    }

    public final boolean getManufacturerSpecific() {
        return this.ManufacturerSpecific;
    }

    public final int getObjectId() {
        return this.ObjectId;
    }

    public final byte[] getPayload() {
        return this.Payload;
    }

    public final byte getSequenceNo() {
        return this.SequenceNo;
    }

    public final void setCommandControl(final byte[] value) {
        CommandControl = value;
    }

    public final void setCommandDirection(final CommonEnum.CommandDirection value) {
        CommandDirection = value;
    }

    public final void setCommandId(final byte value) {
        CommandId = value;
    }

    public final void setCommandType(final CommonEnum.CommandType value) {
        this.commandType = value;
    }

    public final void setDisableDefaultResponse(final boolean value) {
        DisableDefaultResponse = value;
    }

    public final void setLogicalDeviceID(final CommonEnum.LogicalDevice value) {
        LogicalDeviceID = value;
    }

    public final void setManufacturerSpecific(final boolean value) {
        ManufacturerSpecific = value;
    }

    public final void setObjectId(final int value) {
        ObjectId = value;
    }

    public final void setPayload(final byte[] value) {
        this.Payload = value;
    }

    public final void setSequenceNo(final byte value) {
        SequenceNo = value;
    }
}
