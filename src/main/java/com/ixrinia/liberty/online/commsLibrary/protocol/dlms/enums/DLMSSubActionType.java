/*
 * Sub-step labels that carry no codes, so identity rests on name and declaration order. GetRRFrame
 * sits at ordinal 18, just before the commissioning groups.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums;

public enum DLMSSubActionType {
    GetDisconnectRequest,
    GetAARQRequest,
    GetSNRMRequest,
    Init,
    ParseDisconnectResponse,
    NotifyOnly,
    ParseSNRMResponse,
    ParseAARQResponse,
    GetSendTokenRequest,
    InterpretSendTokenResponse,
    InitializeSendTokenRequest,
    GsonDeserializeSendTokenResponse,
    InitializeReadMeterDataRequest,
    SubmitDeviceResponse,
    GetConnectSupplyRequest,
    GsonDeserializeConnectSupplyResponse,
    GetAcknowledgeAlertRequest,
    GsonDeserializeAcknowledgeAlertResponse,
    GetRRFrame,

    //WAN Commissioning Sub action related to start commissioning method
    GetStartCommissioningRequest,
    /**
     * From here on, each request-style step is followed by its GsonDeserialize partner, a pairing
     * kept only by declaration order.
     */
    GsonDeserializeStartCommissioningResponse,
    GetIsModuleReadyForCommissioning,
    GsonDeserializeIsModuleReadyForCommissioningResponse,
    GetNetworkParameters,
    GsonDeserializeGetNetworkParameters,

    //WAN Commissioning Sub action related to switch wan antenna method and end commissioning
    SwitchWanAntenna,
    GsonDeserializeSwitchWanAntennaResponse,
    EndCommissioning,
    GsonDeserializeEndCommissioningResponse,
    GetCommissioningStatus,

    /**
     * Declared last; appending new constants after it keeps every existing ordinal unchanged.
     */
    ModuleIsReadyForCommissioning
}
