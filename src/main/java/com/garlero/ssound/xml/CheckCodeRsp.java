/*
 * Holds a check-code response's result code and description; SendCodeRsp adds counters and a send
 * id.
 */
package com.garlero.ssound.xml;

public class CheckCodeRsp {
	private int result;
	private String desc;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
