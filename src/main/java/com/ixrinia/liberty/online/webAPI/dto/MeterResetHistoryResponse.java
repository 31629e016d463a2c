/*
 * Response holding meter reset log entries and a separate total record count, on top of
 * XStatusLocal's fields.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.vo.XStatusLocal;

import java.util.List;

public class MeterResetHistoryResponse extends XStatusLocal {

	@Expose 
	public List<MeterResetLog> MeterResetLogs;

	@Expose
	public Long TotalRecords;
}
