/*
 * Holds a numeric result code with a status text; until set, code reads 0 and status null.
 */
package com.garlero.xmpp.http;

public class ResponseResult {
	private int code;
	private String status;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
