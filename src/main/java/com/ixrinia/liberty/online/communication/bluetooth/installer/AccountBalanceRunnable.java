/*
 * Holds the inputs of one account balance request and, when run, hands them to a new
 * AccountBalanceThread, so the caller's thread never waits on the meter exchange.
 */
package com.ixrinia.liberty.online.communication.bluetooth.installer;

class AccountBalanceRunnable implements Runnable {
    final InstallerFreedomCommunication communication;
    final long requestId;
    final String accountNumber;
    final boolean disconnectAfter;
    final Runnable callback;

    public AccountBalanceRunnable(InstallerFreedomCommunication installerFreedomCommunication, long requestId, String accountNumber, boolean disconnectAfter, Runnable callback) {
        communication = installerFreedomCommunication;
        this.requestId = requestId;
        this.accountNumber = accountNumber;
        this.disconnectAfter = disconnectAfter;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Each call starts a separate thread that reads these final fields, so running one
        // instance twice sends two concurrent requests.
        AccountBalanceThread thread = new AccountBalanceThread(this);
        thread.start();
    }
}
