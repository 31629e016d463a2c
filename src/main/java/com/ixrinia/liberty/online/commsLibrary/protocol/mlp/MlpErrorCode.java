/*
 * Reasons that MlpCore attaches to MlpException; Validate returns None when a message may be sent.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.mlp;

public enum MlpErrorCode {

    None,
    InvalidInformationStructure,
    InvalidMessageType,
    InvalidInformationData,
    InvalidMessageCRC,
    InvalidNextMessageRequest,
    InvalidMessageTypeReceived,
    InvalidPartNoReceived;
}
