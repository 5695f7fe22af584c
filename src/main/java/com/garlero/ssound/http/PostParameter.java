package com.garlero.ssound.http;

/**
 * One name/value pair of a web-service request (query string or form field).
 */
public class PostParameter {
	public String name;
	public String value;

	public PostParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public PostParameter(String name, int value) {
		// Sent as decimal text, e.g. 15 as "15".
		this(name, String.valueOf(value));
	}
}
