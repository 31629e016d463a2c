/*
 * Request body that pairs a service point and supply type with a FavouriteSessionData held in
 * FavouriteSession.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.dto.FavouriteSessionData;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class MobileAppFavSessionRequest extends MobileAppRequest
{
    @Expose
    public String ServicePointNo;
    @Expose
    public ApiEnums.SupplyType SupplyType;

    @Expose
    public FavouriteSessionData FavouriteSession;
}
