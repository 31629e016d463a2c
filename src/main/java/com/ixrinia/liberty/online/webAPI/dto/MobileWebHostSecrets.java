/*
 * Secret, host code and host app type for one web host. Fields are public and exposed, with plain
 * getters and setters. HostAppType reads as 0 when absent.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;

public class MobileWebHostSecrets {
	
	@Expose
	public String Secret;
	
	@Expose
	public String HostCode;
	
	@Expose
	public int HostAppType;
	
	public int getHostAppType() {
		return HostAppType;
	}
	public String getHostCode() {
		return HostCode;
	}
	public String getSecret() {
		return Secret;
	}

	public void setHostAppType(int hostAppType) {
		this.HostAppType = hostAppType;
	}
	public void setHostCode(String hostCode) {
		this.HostCode = hostCode;
	}
	public void setSecret(String secret) {
		this.Secret = secret;
	}
		
}
