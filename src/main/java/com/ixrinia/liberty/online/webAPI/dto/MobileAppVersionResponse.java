/*
 * Carries the highest and lowest app versions as strings. With no setters or constructor, the
 * fields are filled only by reflection, as Gson does.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;

public class MobileAppVersionResponse {

	@Expose
	private String MaxAppVersion;
	@Expose
	private String MinAppVersion;

	/**
	 * @return the maxAppVersion
	 */
	public String getMaxAppVersion() {
		return MaxAppVersion;
	}

	/**
	 * @return the minAppVersion
	 */
	public String getMinAppVersion() {
		return MinAppVersion;
	}
}
