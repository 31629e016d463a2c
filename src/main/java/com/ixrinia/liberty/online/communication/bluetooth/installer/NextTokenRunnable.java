/*
 * Sends the next token of a multi-token recharge: SendTokenThread posts it after advancing
 * communication.MultiTokenAcceptCounter, and run sends the token at that index in Multiple mode,
 * reusing every setting of the thread that finished.
 */
package com.ixrinia.liberty.online.communication.bluetooth.installer;

import com.ixrinia.liberty.online.common.Enums;

class NextTokenRunnable implements Runnable {

    private final SendTokenThread sender;

    NextTokenRunnable(SendTokenThread sendTokenThread) {
        this.sender = sendTokenThread;
    }

    @Override
    public void run() {
        // Only newlines are removed here.
        String multipleToken = sender.communication.multipleToken[sender.communication.MultiTokenAcceptCounter];
        sender.communication.subSendSingleToken(sender.rechargeId, Enums.SendTokenMode.Multiple, sender.meterNumber, multipleToken.replace("\n", ""), sender.tokenIndex, sender.disconnect, sender.showPrompt, sender.rechargeRef, sender.callback);
    }
}
