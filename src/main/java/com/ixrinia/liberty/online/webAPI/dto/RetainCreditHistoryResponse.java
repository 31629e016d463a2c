/*
 * Adds a list of retain credit entries and a total record count to the status fields of
 * XStatusLocal.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.vo.XStatusLocal;

import java.util.List;

public class RetainCreditHistoryResponse extends XStatusLocal {

	@Expose
	public List<RetainCreditLog> RetainCreditLogs;
	@Expose
	public Long TotalRecords;

}
