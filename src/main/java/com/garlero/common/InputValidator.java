/*
 * Regex checks on user input: six-digit passwords, mobile numbers starting 13, 14, 15 or 18, and
 * chat message text. The "Inputing" variants accept partial input while typing. All of them go
 * through matchingText, which uses Matcher.matches and so requires the whole string to match; the
 * trailing "$" changes nothing.
 */
package com.garlero.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator {

	public static boolean checkPasswdValidator(String passwd) {
		String pattern = "[0-9]{6}";
		return matchingText(pattern, passwd);
	}

	public static boolean checkPasswdInputingValidator(String checkcode) {
		String pattern = "[0-9]{0,6}";
		return matchingText(pattern, checkcode);
	}

	public static boolean mobileInputingValidator(String mobile) {
		// Accepts 2 to 13 characters. "13" passes, but a lone "1" fails.
		String pattern = "1(3|4|5|8)[0-9]{0,11}$";
		return matchingText(pattern, mobile);
	}
	public static boolean mobileValidator(String mobile) {
		// Exactly 11 digits, e.g. 13812345678.
		String pattern = "1(3|4|5|8)[0-9]{9}$";
		return matchingText(pattern, mobile);
	}
	public static boolean mobilepreValidator(String mobile) {
		// Only a two-character string such as "13" matches.
		String pattern = "1(3|4|5|8)";
		return matchingText(pattern, mobile);
	}
	public static boolean checkMessageValidator(String message){
	    // Caps length in weighted units from length(). The class allows CJK, ASCII letters,
	    // digits, whitespace and a literal "|".
	    if(length(message)> 512)
	    return false;
		String pattern = "[\u4e00-\u9fa5a-zA-Z0-9|\\s]{1,512}";
		return matchingText(pattern, message);
	}
	
	private static boolean matchingText(String expression, String text) {
		Pattern p = Pattern.compile(expression);
		Matcher m = p.matcher(text);
		return m.matches();
	}
	public static int length(String value) {
		int valueLength = 0;
		String chinese = "[\u0391-\uFFE5]";
		//获取字段值的长度,如果含中文字符,则每个中文字符长度为2,否则为1
		for (int i = 0; i < value.length(); i++) {
			//获取一个字符
			String temp = value.substring(i, i + 1);
			//判断是否为中文字符
			if (temp.matches(chinese)) {
				//中文字符长度为2
				valueLength += 2;
			} else {
				//其他字符长度为1
				valueLength += 1;
			}
		}
		return valueLength;
	}
}
