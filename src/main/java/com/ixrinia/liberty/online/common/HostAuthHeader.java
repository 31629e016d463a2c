/*
 * Produces a host-module authentication header by handing a module id and a request body to
 * HostAuthHeaderController. With a body, the body is encrypted first. Without one, an empty string
 * is passed.
 */
package com.ixrinia.liberty.online.common;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.ixrinia.liberty.online.controller.HostAuthHeaderController;
import com.ixrinia.liberty.online.webAPI.dto.HostAppAuthHeaderInfo;

public class HostAuthHeader {
    /**
     * Marked as needing API level 26 (O) or higher.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public HostAppAuthHeaderInfo getHostModuleAuthHeader(Integer moduleId, String requestBody) {
        String requestBodyString;
        HostAuthHeaderController hostHead = new HostAuthHeaderController();
        Encryption encryption = new Encryption();
        // The controller receives the encrypted text, never the plain body.
        requestBodyString = encryption.encrypt(requestBody);
        return hostHead.getAuthHeader(moduleId, requestBodyString);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public HostAppAuthHeaderInfo getHostModuleAuthHeader(Integer moduleId) {
        HostAuthHeaderController hostHead = new HostAuthHeaderController();
        // The empty string goes to the controller unencrypted.
        return hostHead.getAuthHeader(moduleId,"");
    }
}
