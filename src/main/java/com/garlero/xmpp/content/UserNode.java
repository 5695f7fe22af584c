/*
 * Holds one recipient's name and uid from a "to" element; both start as empty strings, not null.
 */
package com.garlero.xmpp.content;

public class UserNode {
	
	String toname ="";
	String uid ="";
	public UserNode(){
		toname="";
		uid ="";
	}
	
	public String getToname() {
		return toname;
	}
	public void setToname(String toname) {
		this.toname = toname;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}

}
