/*
 * Adds a single supply control record, under the key Response, to the XStatusLocal status fields.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.vo.XStatusLocal;

public class SupplyControlResponse extends XStatusLocal {

	@Expose
	public SupplyControlLog Response;

}
