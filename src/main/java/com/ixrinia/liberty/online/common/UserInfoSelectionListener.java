/*
 * Dialog click handler that passes the ConsumerAppUserInfo at the tapped index to the runnable's
 * callback.
 */
package com.ixrinia.liberty.online.common;

import android.content.DialogInterface;

import com.ixrinia.liberty.online.webAPI.dto.ConsumerAppUserInfo;

class UserInfoSelectionListener implements DialogInterface.OnClickListener {
    final UserInfoSelectionRunnable task;

    UserInfoSelectionListener(UserInfoSelectionRunnable userInfoSelectionRunnable) {
        this.task = userInfoSelectionRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Unlike the supplier listener, it does not dismiss the dialog itself.
        this.task.callback.execute(this.task.list.get(which));
    }
}
