/*
 * Provides stateless validators for user-entered text, each returning true when the text fits a
 * fixed pattern or length rule. Some treat an empty string or the literal text "null" as invalid.
 * The length checks, isEmail and isMobileNumber call methods on the argument directly, so a null
 * argument throws.
 */
package com.ixnovio.platform.helper;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class TextChecker {
	/*
	 * 昵称要求：
	 * 昵称长度应限制为6-12字符，每个中文字和英文字母共用一个字符计数。
	 * 密码要求:
	 *   字符长度必须在6-20之间
	 */
	public static boolean isEmail(String target) {
		// Rejects text without an at sign quickly, before the pattern is compiled.
		if (!target.contains("@")) {
			return false;
		}
		String inputStr = target;
		Pattern pattern = Pattern
				.compile("^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_-])+(.[a-zA-Z0-9_-])+");
		java.util.regex.Matcher matcher = pattern.matcher(inputStr);

		return matcher.matches();
	}

	public static boolean isFormatedDate(String startDate) {
		if (TextUtils.isEmpty(startDate) || startDate.equals(null)
				|| startDate.equals("null"))
			return false;
		else {
			String[] arr = startDate.split("/");
			// Only the shape is checked: three slash-separated parts of 2, 2 and 4 characters, so
			// "99/99/abcd" passes while "1/2/2020" fails.
			if (arr.length != 3 || arr[0].length() != 2 || arr[1].length() != 2
					|| arr[2].length() != 4)
				return false;
			else
				return true;
		}

	}

	public static boolean isMobileNumber(String account) {
		String inputStr = account;
		Pattern pattern = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		java.util.regex.Matcher matcher = pattern.matcher(inputStr);

		return matcher.matches();
	}

	public static boolean isNicknameValid(String nickname) {
		// length() counts UTF-16 chars, so each Chinese character counts as one, as the rule above
		// requires; both bounds are inclusive.
		return nickname.length() <= 12 && nickname.length() >= 6;
	}

	public static boolean isNull(String strValue) {
		if (TextUtils.isEmpty(strValue))
			return true;
		if (strValue.equals(null))
			return true;
		if (strValue.equals("null")) {
			return true;
		}
		return false;
	}

	public static boolean isPasswordValid(String pw) {
		return pw.length() <= 20 && pw.length() >= 6;
	}

	public static boolean isUrl(String avatarimg) {
		if (TextUtils.isEmpty(avatarimg))
			return false;
		if (avatarimg.equals(null))
			return false;
		if (avatarimg.equals("null"))
			return false;
		if (!avatarimg.startsWith("http")) {
			if (!avatarimg.startsWith("https://")) {
				return false;
			}
		}
		return true;
	}

	public static boolean isVerifyCodeValid(String verifyCode) {
		return verifyCode.length() == 5;
	}
}
