/*
 * Checked exception that stores the name of a null parameter; getMessage builds its text by
 * passing that name to CommonMethod.msgFormat.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap.common;

public class ArgumentNullException extends Exception {
    public ArgumentNullException(String paramName) {
        super(paramName); // name of Parameter passed null
    }

    @Override
    public String getMessage() {
        return CommonMethod.msgFormat("Argument {0} value can't be null", super.getMessage());
    }

}
