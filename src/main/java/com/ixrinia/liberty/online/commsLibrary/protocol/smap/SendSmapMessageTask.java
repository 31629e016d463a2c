/*
 * Runs one SMAP request and reply on a background thread and reports the result to an
 * ICommunicationCallback on the UI thread. The caller sets the public smap and msg fields, then
 * runs the task with the callback as its first argument. doInBackground keeps that callback, may
 * wait first, sends msg, then reads and parses the reply. onPostExecute passes the parsed object
 * or the recorded error to the callback, and progress strings reach the callback's log method.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;

import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;

import timber.log.Timber;

/**
 *
 * It is intended to send  SMAP messages without block the UI thread.
 *
 */
@SuppressLint("StaticFieldLeak")
public class SendSmapMessageTask extends AsyncTask<ICommunicationCallback, String, Object> {

    private Enums.CommunicationErrorCodes errorCode;
    private String errorMsg;
    private ICommunicationCallback callback = null;
    public SmapMessage msg=null;
    public Smap smap=null;
    public Activity activity=null;

public SendSmapMessageTask() {
}

    @Override
    protected void onPostExecute(Object result) {

        // errorMsg is set only in the catch block of doInBackground, so a non-null value means the
        // exchange failed and result is null.
        if(errorMsg != null) {

            callback.onError(errorCode, errorMsg);

        } else {

            callback.onSuccess(result);

        }
    }

    @Override
    protected Object doInBackground(ICommunicationCallback acallback[]) {

        try {

            callback = acallback[0];

            // When IsContinuousCall is false, a fixed 35-second pause comes before the first send;
            // an interrupt only prints the trace, and the send still follows.
            if (!smap.IsContinuousCall()) {

                this.publishProgress("Establishing connection. Wait for 35 seconds.");

                try {
                    Thread.sleep(35000L);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

            this.publishProgress("Communicating with the meter");
            smap.SendSmapMessage(msg);
            SmapMessage rsp = smap.ReadSmapMessage();
            Object object = SMAPHelper.ParseResponse(rsp, smap);

            boolean isDisconnectAfterOperation = smap.IsDisconnectBlePostOperation();
            Timber.v("isDisconnectAfterOperation : %s", isDisconnectAfterOperation);

            if (isDisconnectAfterOperation) {
                smap.GetConnection().Disconnect();
            }

            return object;
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a SmapException from the protocol layer, disconnects before
            // the error is recorded for onPostExecute.
            smap.GetConnection().Disconnect();
            errorCode = Enums.CommunicationErrorCodes.InternalError;
            errorMsg = "Connection could not be established. Please try after some time.";
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(String as[]) {
        callback.log(as[0]);
    }
}
