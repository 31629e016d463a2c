/*
 * Adds a list of refund code entries and a total record count to the status fields of
 * XStatusLocal.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.vo.XStatusLocal;

import java.util.List;

public class RefundCodeHistoryResponse extends XStatusLocal {

	@Expose
	public List<RefundCodeLog> RefundCodeLogs;
	@Expose
	public Long TotalRecords;

}
