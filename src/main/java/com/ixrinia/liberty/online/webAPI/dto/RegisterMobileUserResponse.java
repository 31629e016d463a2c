/*
 * Carries a request ID, a list of consumer app user entries and a list of URL strings, and has no
 * base class.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;

import java.util.List;

public class RegisterMobileUserResponse {
	@Expose
	public long AppRequestID;
	@Expose
	public List<ConsumerAppUserInfo> ListConsumerInfo;
	@Expose
	public List<String> SumoMobileApiUrlList;
}
