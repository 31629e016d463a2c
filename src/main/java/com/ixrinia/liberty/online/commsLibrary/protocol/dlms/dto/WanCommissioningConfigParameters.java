package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

/**
 * Sets the retry counts and the delays between steps of WAN commissioning. Each int defaults to
 * zero if nothing sets it, so a caller that skips a field gets no retries or no delay.
 */
public class WanCommissioningConfigParameters {

        // for retrying call to IsModuleReadyForCommissioning()
        public int RetryCountForIsModuleReadyForCommissioning ;

        // delay between the call to start commissioning and isModuleReadyForCommissioning
        public int DelayBetweenStartCommissioningAndIsModuleReadyForCommissioningInSeconds ;

        // for retrying call to GetNetworkParameter()
        public int RetryCountForGetNetworkParameterCall ;

        // delay before next network parameter call
        public int DelayBeforeNextGetNetworkParameterCallInSeconds ;

        // for retrying call to IsAntennaChanged()
        public int RetryCountForIsAntennaChanged ;

        // delay before next is antenna changed call
        public int DelayBetweenSwitchAntennaAndIsAntennaChangedInSeconds ;
        // maximum inactivity period after which we will come out of installation mode
        public int InstallationInactivityTimeoutInSeconds;
}
