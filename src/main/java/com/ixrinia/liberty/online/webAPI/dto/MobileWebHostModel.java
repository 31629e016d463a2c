package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.common.Encryption;

/**
 * Constructing this always calls Encryption.decrypt on sessionPassword, so callers must pass the
 * encrypted form and must not decrypt first.
 */
public class MobileWebHostModel {
	@Expose
	public Long appId;
	@Expose
	public Long appRegistrationId;
	@Expose
	public String sessionPassword;
	@Expose
	public String mobileWebHostSecretsList;
	
	public MobileWebHostModel(Long appId, Long appRegistrationId, String sessionPassword,
			String mobileWebHostSecretsList) {
		//Conversion of string from "sessionPassword" to Decrypted value done by the constructor of this class.
		Encryption enc = new Encryption();
		
		this.appId = appId;
		this.appRegistrationId = appRegistrationId;
		// Stores whatever decrypt returns, including any null or failure result.
		this.sessionPassword = enc.decrypt(sessionPassword);
		this.mobileWebHostSecretsList = mobileWebHostSecretsList;
	}
	
	
	
}
