/*
 * Declares the meter operations an installer link provides, from connecting and initialising to
 * reading serial numbers and balances and sending tokens. Most of these operations report
 * completion through an optional Runnable.
 */
package com.ixrinia.liberty.online.communication.bluetooth.installer;

import androidx.annotation.Nullable;

interface InstallerMeterOperation {
    //region Interface Declaration
    void connect(Runnable callback);

    void disconnect();

    boolean isConnected();

    void initialize(@Nullable Runnable successRunnable);

    void initialize(boolean runInitialization, @Nullable Runnable callback);

    String getMeterSerialNo();

    void getSerialNo(@Nullable Runnable callback);

    void checkMode(String consumerAppKey, @Nullable Runnable callback);

    /**
     * Returns its result synchronously; AccountBalanceThread treats an empty result as acceptance
     * and any other text as a message to show.
     */
    String sendCommand(String commandString);

    void getAccountBalance(String accNo, long accountRegID, boolean isShouldBeDisconnect, @Nullable Runnable callback);

    void sendTokens(long accountRegID, String token, String description, int MaxNoOfPages, boolean supressHexDisplay, boolean aremultiACDTokens, Long multiACD_Rate, @Nullable Runnable callback);

    IBluetoothCommunication getCommunication();

    boolean isDGABCSupport(String consumerAppKey, @Nullable Runnable callback);

    void getABC(String accountRegID, boolean isComeIn, boolean isShouldBeDisconnect, @Nullable Runnable callback);
    //endregion
}
