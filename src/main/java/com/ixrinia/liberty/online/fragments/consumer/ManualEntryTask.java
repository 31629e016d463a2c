/*
 * Posts a ManualEntryUiTask to the fragment's activity UI thread, which hands the stored token,
 * source and extra to manualEntryThread. It then dismisses the progress message. If the fragment
 * has no activity, requireNonNull throws and the catch skips both the post and the dismissal.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;

import java.util.Objects;

class ManualEntryTask implements Runnable {
    final ConsumerEnterTokenFragment fragment;
    final String token;
    final Enums.TokenSource source;
    final String extra;

    ManualEntryTask(ConsumerEnterTokenFragment fragment, String token, Enums.TokenSource source, String extra) {
        this.fragment = fragment;
        this.token = token;
        this.source = source;
        this.extra = extra;
    }

    @Override
    public void run() {
        try {
            Objects.requireNonNull(fragment.getActivity()).runOnUiThread(new ManualEntryUiTask(this));
            // Posted after the entry, so it closes the entry's progress message.
            Shared.dismissProgressMessage(fragment.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
