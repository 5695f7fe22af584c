package com.garlero.domparse;

/**
 * Result code plus the number of codes the user may still request.
 */
public class CodeResult {
	int result;
	/**
	 * Codes the user may still request; 0 when never set.
	 */
	int remainNum;
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public int getRemainNum() {
		return remainNum;
	}
	public void setRemainNum(int remainNum) {
		this.remainNum = remainNum;
	}

}
