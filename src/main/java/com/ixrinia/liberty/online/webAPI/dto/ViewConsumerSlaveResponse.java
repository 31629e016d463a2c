/*
 * Wraps a list of ConsumerSlave entries, read only through a getter that returns null when the
 * JSON lacks the list.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ViewConsumerSlaveResponse {
	public List<ConsumerSlave> getConsumerSlavesInfo() {
		return ConsumerSlavesInfo;
	}

	@Expose
	private List<ConsumerSlave> ConsumerSlavesInfo;
}
