/*
 * Carries the card values the web service returns; the class has only setters, so nothing here
 * reads them back.
 */
package com.garlero.xmpp.user;

/**
 * A user's card as the web service returns it (ParseXmppWebservice.getVcardResult).
 */
public class VCardItem {
	/**
	 * Stays 0 until setAutoroster is called.
	 */
	private int autoroster;
	/**
	 * Text fields start as an empty string rather than null, though a setter given null still
	 * stores null.
	 */
	private String nickname = "";
	private String photo = "";
	private String email = "";
	private String mood = "";
	private String regphone = "";

	public void setAutoroster(int autoroster) {
		this.autoroster = autoroster;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setMood(String mood) {
		this.mood = mood;
	}
	public void setRegphone(String regphone) {
		this.regphone = regphone;
	}
}
