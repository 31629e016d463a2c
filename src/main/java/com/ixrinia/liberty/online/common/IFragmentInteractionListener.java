/*
 * Single callback that receives a Uri from a fragment interaction.
 */
package com.ixrinia.liberty.online.common;

import android.net.Uri;

public interface IFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
}
