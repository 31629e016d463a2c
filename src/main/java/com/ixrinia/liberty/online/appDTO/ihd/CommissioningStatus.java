/*
 * Lists commissioning outcomes, from start and readiness states through antenna and end failures
 * to user cancellation. Unknown and Success are two separate constants that share one line.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

public enum CommissioningStatus {
    StartCommissioningSuccess,
    ModuleReadyForCommissioning,
    UnableToStartCommissioning,
    MeterResestTokenRequired,
    DeviceAlreadyCommissioned,
    ModuleNotReadyForCommissioning ,
    UnableToEndCommissioning ,
    UnableToSwitchAntenna,
    AntennaChanged,
    CancelledByUser,
    Unknown,Success,
    AskForNoWanInstallation,
    InvalidAntennaType
}
