/*
 * Adds a single refund code record to the status fields inherited from XStatusLocal.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.vo.XStatusLocal;

public class RefundCodeResponse extends XStatusLocal {

	@Expose
	public RefundCodeLog RefundCodeLog;

}
