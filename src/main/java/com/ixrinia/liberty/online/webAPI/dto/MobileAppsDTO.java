package com.ixrinia.liberty.online.webAPI.dto;

public class MobileAppsDTO {

	// Unique id assigned to the app on registration.
	public Long AppRegistrationId;
	
}
