/*
 * Holds a raw status code and converts it to an ApiEnums.ReturnCodes value.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class XStatusLocal
{
    /**
     * Stays -1 until a code is assigned.
     */
    public int XStatusCode = -1;

    public ApiEnums.ReturnCodes getReturnCode()
    {
        return ApiEnums.ReturnCodes.valueOf(XStatusCode);
    }
}
