/*
 * Base holder for a Gson-exposed request id, starting at 0.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;

public class VO
{
    @Expose
    public long RequestId = 0;
}
