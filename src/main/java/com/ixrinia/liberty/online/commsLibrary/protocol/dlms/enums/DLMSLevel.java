/*
 * Single-constant enum: PC is its only value, at ordinal zero.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums;

public enum DLMSLevel {
    PC
}
