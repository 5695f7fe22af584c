package com.garlero.domparse;

/**
 * The expiry date holds a yyyy-MM-dd date, or "" when there is no expiry.
 */
public class BalanceResult {
	int result;
	String balance;
	/**
	 * No expiry is "" rather than null; a field never set is null.
	 */
	String expiredate;
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getExpiredate() {
		return expiredate;
	}
	public void setExpiredate(String expiredate) {
		this.expiredate = expiredate;
	}

}
