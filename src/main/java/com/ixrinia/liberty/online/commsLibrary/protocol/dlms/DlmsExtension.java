package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;

public final class DlmsExtension {
    private DlmsExtension() {
    }

    /**
     * The DlmsResult of an AES step: a failed tag check is an authentication failure.
     */
    public static DlmsResult ToDlmsResult(AesHelper.AesResult result) {
        // A null result throws NullPointerException. Failure and any unlisted constant fall to
        // default.
        switch (result) {
            case Success:
                return DlmsResult.Success;
            case AuthenticationFailed:
                // A bad tag is reported as an association failure, whichever exchange it came
                // from.
                return DlmsResult.HLS_Association_Failed;
            case InvalidInput:
                return DlmsResult.Invalid_Information;
            default:
                return DlmsResult.Failure;
        }
    }
}
