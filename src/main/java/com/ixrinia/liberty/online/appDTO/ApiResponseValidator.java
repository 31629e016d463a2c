/*
 * Holds a response check result: continue flag, return code and XStatusCode.
 */
package com.ixrinia.liberty.online.appDTO;

import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class ApiResponseValidator {
    public boolean IsContinue;
    public ApiEnums.ReturnCodes ReturnCode;
    public int XStatusCode;
}
