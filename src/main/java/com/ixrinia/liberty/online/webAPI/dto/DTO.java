/*
 * Package-private base with a request id and return code; the primitive request id reads 0 when
 * absent.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

/**
 * Data transfer object - base DTO
 */
class DTO {

    @Expose public long clientRequestId;
    @Expose public ApiEnums.ReturnCodes returnCode;

}
