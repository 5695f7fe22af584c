package com.garlero.domparse;

/**
 * Holds only the result code of a response.
 */
public class Result {
	/**
	 * 0 when never set, as for any int field.
	 */
	int result;
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}

}
