/*
 * Adds a list of supply control entries and a total record count to the status fields of
 * XStatusLocal.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.vo.XStatusLocal;

import java.util.List;

public class SupplyControlHistoryResponse extends XStatusLocal {

	@Expose
	public List<SupplyControlLog> SupplyControlLogs;
	@Expose
	public Long TotalRecords;

}
