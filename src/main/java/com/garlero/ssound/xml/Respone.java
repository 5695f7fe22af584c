/*
 * Holds a response's numeric code and description; until the setters run, code reads 0 and desc
 * null.
 */
package com.garlero.ssound.xml;

public class Respone {
	private int code;
	private String desc;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
