/*
 * Lists the next steps a commissioning flow can take, such as fetching network parameters,
 * switching antenna or ending the flow.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

public enum CommissioningNextStep {
    GetNetworkParams,
    EndCommissioningWithSuccess,
    SwitchToExternalAntennaWithUserInteraction,
    SwitchToInternalAntennaWithoutUserInteraction,
    EndCommissioningWithFailure,
    AskForNoWanInstallation,
    InvalidAntennaType
}
