package com.garlero.ssound.xml;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the web-service response parsers: values are pulled by tag name from the raw text.
 */
public class GeneralParseXml {
	/**
	 * Read when a value is missing or not a number; 0 means success in every response, so a
	 * failed request must never read as 0.
	 */
	private static final int INVALID_VALUE = -1;

	public GeneralParseXml() {
	}

	/**
	 * Returns the text between the first <tag> and </tag>, or "" when the tag is absent.
	 */
	public String getRegexParameter(String text, String tag) {
		if (text == null || tag == null) {
			return "";
		}
		// Quoting makes regex characters in the tag match literally. DOTALL and the lazy group
		// take a multi-line value up to the first closing tag, so "<a>x</a><a>y</a>" gives "x".
		Matcher m = Pattern.compile("<" + Pattern.quote(tag) + ">(.*?)</" + Pattern.quote(tag) + ">", Pattern.DOTALL).matcher(text);
		return m.find() ? m.group(1) : "";
	}

	/**
	 * Returns the section inside <result>...</result>, or "" when the response has none.
	 */
	public String getresult(String text) {
		return getRegexParameter(text, "result");
	}

	public int strToInt(String value) {
		try {
			// A null, empty, non-numeric or out-of-int-range value lands in the catch. Surrounding
			// whitespace is trimmed first, so " 12 " reads 12.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return INVALID_VALUE;
		}
	}
}
