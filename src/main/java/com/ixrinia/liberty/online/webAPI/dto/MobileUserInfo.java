/*
 * Signed-in mobile user: name, id, session password, and full and view rights as strings, all
 * private with getters only.
 */
package com.ixrinia.liberty.online.webAPI.dto;

public class MobileUserInfo {

	private String UserName;
	private String SessionPassword;
	private String UserID;
	private String FullRights;
	private String ViewRights;
	
	
	public String getFullRights() {
		return FullRights;
	}

	public String getSessionPassword() {
		return SessionPassword;
	}

	public String getUserID() {
		return UserID;
	}
	public String getUserName() {
		return UserName;
	}
	
	public String getViewRights() {
		return ViewRights;
	}
}
