/*
 * Static string helpers for null-tolerant emptiness and trimming, format checks on dates, decimals
 * and digit-only amounts, path joining, padding, stripping and fixed-width truncation, and a few
 * encoders. Only encode depends on shared state: it reads the dontNeedEncoding set, which the
 * static block at the end of the class fills once when the class loads. Every other helper works
 * only on its arguments. Several checks rest on isCharIn, which underlies isNumber, isAmt and the
 * digit test in isValidDate. The key-value helpers split a query-like message into KeyValuePair
 * items and join such a list back into a URL-encoded string.
 */
package com.ralvenor.util;

import com.ralvenor.common.KeyValuePair;
import com.ralvenor.tools.log.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StringUtils {
	/** thread safe */
	private static final BitSet dontNeedEncoding;
	public static final String lineSeparator = System.getProperty("line.separator");

	public static String trim(String s) {
		// A null argument yields "" rather than null, so callers can chain string calls on the
		// result.
		return (s == null) ? "" : s.trim();
	}

	public static String toEmpty(String aStr) {
		return (aStr == null) ? "" : aStr;
	}

	public static boolean isNotEmpty(String str) {
		// Whitespace-only strings count as empty, so "  " gives false here; this method always
		// returns the opposite of isEmpty for the same input.
		if (str == null || str.trim().length() <= 0)
			return false;
		else
			return true;
	}

	public static boolean isEmpty(String str) {
		if (str == null || str.trim().length() == 0)
			return true;
		else
			return false;
	}

	public static boolean isLengthBetween(String str, int minLen, int maxLen) {
		if (str == null)
			return false;
		int len = str.length();
		if (len < minLen || len > maxLen) {
			return false;
		}
		return true;
	}

	/**
	 * regex:yyyymmdd e.g., isValidDate("20080833", 1970, 2050); the return
	 * value will be false
	 * 
	 * @param s
	 * @param minYear
	 * @param maxYear
	 * @return
	 */
	public static boolean isValidDate(String s, int minYear, int maxYear) {
		// The digit check covers the whole string, but only the first eight characters are parsed.
		// For example, "2008083112" passes and is read as 2008-08-31. An empty or short string
		// fails here before any parsing.
		if (s.length() < 8 || !isCharIn(s, "0123456789".toCharArray())) {
			return false;
		}
		int year = Integer.parseInt(s.substring(0, 4), 10);
		int month = Integer.parseInt(s.substring(4, 6), 10);
		int day = Integer.parseInt(s.substring(6, 8), 10);
		// The year bounds are inclusive. Any day up to 31 passes this test, and the month-specific
		// limits follow. "20080833" stops here because 33 > 31.
		if (year < minYear || year > maxYear || month < 1 || month > 12
				|| day < 1 || day > 31) {
			return false;
		}
		// Day 31 is accepted only in the seven 31-day months. April, June, September, November and
		// February reject it here.
		if (day == 31
				&& !(month == 1 || month == 3 || month == 5 || month == 7
						|| month == 8 || month == 10 || month == 12)) {
			return false;
		}
		if (month == 2) {
			if (day == 30) {
				return false;
			}
			// Gregorian leap rule: a year divisible by 400, or by 4 but not by 100. "20000229" is
			// valid (2000 % 400 == 0), while "19000229" is not (1900 % 100 == 0 and 1900 % 400 !=
			// 0).
			if (day == 29
					&& (year % 400 == 0 || (year % 100 != 0 && (year % 4 == 0)))) {
				return true;
			} else if (day == 29) {
				return false;
			}
		}
		return true;
	}

	public static String pathOf(String aRoot, String aPath) {
		if (aPath == null)
			throw new IllegalArgumentException(
					"Argument 'aPath' cannot be null.");
		String result;
		// A leading slash or backslash, or a drive letter such as "C:" in the first two positions,
		// marks aPath as absolute. It is then returned as is without reading aRoot, which may be
		// null in that case.
		if (aPath.startsWith("/") || aPath.startsWith("\\")
				|| ((aPath.length() >= 2) && (aPath.charAt(1) == ':'))) {
			result = aPath;
		} else {
			if (aRoot == null)
				throw new IllegalArgumentException(
						"Argument 'aRoot' cannot be null.");
			StringBuffer temp = new StringBuffer(aRoot);
			// A '/' is inserted only when aRoot lacks a trailing separator, so ("/data", "logs")
			// and ("/data/", "logs") both give "/data/logs".
			if (!(aRoot.endsWith("/") || aRoot.endsWith("\\"))) {
				temp.append('/');
			}
			temp.append(aPath);
			result = temp.toString();
		}
		return result;
	}

	public static java.lang.Boolean booleanOf(String aValue) {
		if (aValue == null)
			return null;
		// Matching ignores case, so "YES" gives TRUE. Anything other than true/yes/false/no,
		// including "" and "1", gives null rather than a default.
		aValue = aValue.toLowerCase();
		if ("true".equals(aValue) || "yes".equals(aValue)) {
			return java.lang.Boolean.TRUE;
		} else if ("false".equals(aValue) || "no".equals(aValue)) {
			return java.lang.Boolean.FALSE;
		} else {
			return null;
		}
	}

	public static String encode(final String s) {
		final int maxBytesPerChar = 10;
		// Characters in dontNeedEncoding are copied unchanged. Every other character is written
		// through an OutputStreamWriter using the platform default charset, and each resulting
		// byte becomes 'x' plus two uppercase hex digits. For example, a space becomes "x20" and
		// '/' becomes "x2F".
		final StringBuffer out = new StringBuffer(s.length());
		final ByteArrayOutputStream buf = new ByteArrayOutputStream(
				maxBytesPerChar);
		final OutputStreamWriter writer = new OutputStreamWriter(buf);
		for (int i = 0; i < s.length(); i++) {
			int c = s.charAt(i);
			// BitSet.get returns false for bits that were never set, so every char above 255 takes
			// the byte path and may produce several x-groups.
			if (dontNeedEncoding.get(c)) {
				out.append((char) c);
			} else {
				// convert to external encoding before hex conversion
				try {
					writer.write(c);
					writer.flush();
				} catch (final IOException e) {
					// On a write failure the partial bytes are discarded and the character is
					// dropped from the output.
					buf.reset();
					continue;
				}
				final byte[] bytes = buf.toByteArray();
				for (final byte b : bytes) {
					// Converting each byte in the buffer
					out.append('x');
					// The mask removes the sign extension of negative bytes, so byte 0xC3 yields
					// 'c' then '3'. Subtracting 32 turns forDigit's lowercase 'a'..'f' into
					// 'A'..'F', while digits pass unchanged.
					char ch = Character.forDigit((b >> 4) & 0xF, 16);
					if (Character.isLetter(ch)) {
						ch -= 32;
					}
					out.append(ch);
					ch = Character.forDigit(b & 0xF, 16);
					if (Character.isLetter(ch)) {
						ch -= 32;
					}
					out.append(ch);
				}
				// The writer and buffer are reused across characters, so the buffer is emptied
				// before the next character's bytes arrive.
				buf.reset();
			}
		}
		return out.toString();
	}

	public static String decode(String s) {
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			switch (c) {
			case '%':
				// A '%' is decoded only when two hex digits follow it. Otherwise, as in "100%" or
				// "%zz", the '%' is kept literally and the following characters are handled
				// normally.
				if (i + 2 >= s.length() || Character.digit(s.charAt(i + 1), 16) < 0
						|| Character.digit(s.charAt(i + 2), 16) < 0) {
					sb.append(c);
					break;
				}
				try {
					// Each escape produces one char holding a single byte value from 0 to 255. The
					// index then skips the two consumed hex digits.
					sb.append((char) Integer.parseInt(
							s.substring(i + 1, i + 3), 16));
					i += 2;
				} catch (final NumberFormatException e) {
					throw new IllegalArgumentException();
				}
				break;
			default:
				sb.append(c);
				break;
			}
		}
		String result = sb.toString();
		try {
			// The collected chars are taken as ISO-8859-1 bytes and reassembled with the platform
			// default charset. Under a UTF-8 default, "%C3%A9" therefore becomes "é" instead of
			// two separate chars.
			final byte[] inputBytes = result.getBytes("8859_1");
			result = new String(inputBytes);
		} catch (final java.io.UnsupportedEncodingException e) {
			// Unsupported encoding exception
			LogFactory.getLog().fatal(e);
		}
		return result;
	}

	public static String toString(Object[] strArray, String splitStr) {
		// A null or empty array gives "". Null elements are rendered by String.valueOf, so ({"a",
		// null, 3}, ",") gives "a,null,3".
		if (strArray == null || strArray.length == 0) {
			return "";
		}
		StringBuffer buf = new StringBuffer();
		boolean needSplit = false;
		for (Object obj : strArray) {
			if (needSplit) {
				buf.append(splitStr);
			}
			buf.append(String.valueOf(obj));
			needSplit = true;
		}
		return buf.toString();
	}

	/**
	 * judge the char array can accept the string's chars
	 * 
	 * @param s
	 * @param arr
	 * @return
	 */
	public static boolean isCharIn(String s, char[] arr) {
		// An empty string has no character to reject and returns true, so isNumber("") is true.
		char[] charr = s.toCharArray();
		for (int i = charr.length - 1; i >= 0; i--) {
			if (!isCharIn(charr[i], arr)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * judge the char array contains the char
	 * 
	 * @param ch
	 * @param arr
	 * @return
	 */
	public static boolean isCharIn(char ch, char[] arr) {
		for (int i = arr.length - 1; i >= 0; i--) {
			if (ch == arr[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param src
	 * @param startIndex
	 *            include
	 * @param endIndex
	 *            exclude
	 * @return
	 */
	public static String getPart(String src, int startIndex, int endIndex) {
		if (src == null) {
			LogFactory.getLog().debug("src is null!");
			return null;
		}
		// Only the end index is compared with the length. An end past the string gives null with a
		// debug log instead of an exception.
		if (src.length() < endIndex) {
			LogFactory.getLog().debug(
					"string [" + src + "] length out of bounds:[" + endIndex
							+ "]!");
			return null;
		}
		return src.substring(startIndex, endIndex);
	}

	public static boolean isFloat(String number, int decDegit) {
		if (isEmpty(number)) {
			return false;
		}
		// The value is trimmed before checking, so " 12.5 " is judged as "12.5".
		number = number.trim();
		int dot = number.indexOf(".");
		// has a dot, but no decimal digits allowed
		if (dot != -1 && decDegit == 0) {
			return false;
		}
		// multi dots
		if (number.lastIndexOf(".") != dot) {
			return false;
		}
		// start with dot
		if (dot == 0) {
			return false;
		}
		String intNumber;
		if (dot != -1) {
			intNumber = number.substring(0, dot);
		} else {
			intNumber = number;
		}
		String decNumber;
		if (dot != -1) {
			decNumber = number.substring(dot + 1);
		} else {
			decNumber = "";
		}
		// A dot with nothing after it leaves decNumber empty, so "1." passes. "12.345" with
		// decDegit 2 fails here.
		if (decNumber.length() > decDegit) {
			return false;
		}

		// Only a double leading zero is refused: "0.5" and "01" pass, "00.5" does not. A sign is
		// not a digit, so "-1" is false.
		if (intNumber.startsWith("00")) {
			return false;
		}

		for (int i = 0; i < intNumber.length(); i++) {
			final char ch = intNumber.charAt(i);
			if (!Character.isDigit(ch)) {
				return false;
			}
		}
		for (int i = 0; i < decNumber.length(); i++) {
			final char ch = decNumber.charAt(i);
			if (!Character.isDigit(ch)) {
				return false;
			}
		}

		return true;
	}

	public static boolean isNumber(String s) {
		return isCharIn(s, "0123456789".toCharArray());
	}

	/**
	 * amount integer
	 * 
	 * @param s
	 * @param allow
	 *            minus
	 * @param maxLength
	 * @return
	 */
	public static boolean isAmt(String s, boolean allow, int maxLength) {
		// true maps to type -1, which allows one leading minus; false maps to type 0.
		return isAmt(s, allow ? -1 : 0, maxLength);
	}

	/**
	 * 
	 * @param s
	 * @param amtType
	 *            0-normal,-1-minus,1-plus
	 * @param maxLength
	 * @return
	 */
	public static boolean isAmt(String s, int amtType, int maxLength) {
		// Only a single leading '-' is removed, and maxLength is then measured on the remaining
		// digits, so isAmt("-123", -1, 3) is true.
		if (amtType < 0) {
			if (s.startsWith("-")) {
				s = s.substring(1);
			}
		} else if (amtType > 0) {
			// Type 1 refuses strings made only of '0', such as "000", and the empty string also
			// counts as all zeros. Types 0 and -1 accept "" because isNumber("") is true.
			boolean isZero = true;
			char[] ch = s.toCharArray();
			for (int i = ch.length - 1; i >= 0; i--) {
				if (ch[i] != '0') {
					isZero = false;
					break;
				}
			}
			if (isZero) {
				return false;
			}
		}
		if (s.length() > maxLength || !isNumber(s)) {
			return false;
		}
		return true;
	}

	public static String laberToString(String value, String label) {
		StringBuffer buffer = new StringBuffer();
		// Value and label are inserted as given, so ("5", "amt") gives "<amt>5</amt>".
		buffer.append("<").append(label).append(">");
		buffer.append(value);
		buffer.append("</").append(label).append(">");
		return buffer.toString();
	}

	/**
	 * 将 <node>enStr</node>转换成 encodeURIComponent(value);
	 * @param node
	 *            <node>UTF8STR</node>
	 * @return
	 */
	public static String encodeNodeToString(String node, String label,
			String charset) {

		// The node text is URL-encoded before wrapping; the label is written as given.
		return laberToString(encodeURIComponentForJs(node, charset), label);
	}

	public static String encodeNodeToString(String node, String label) {
		return encodeNodeToString(node, label, "UTF-8");
	}

	/**
	 * 与javascript中拼接方法encodeURIComponent兼容
	 * js编码空格为%20，表单提交时会编码为+
	 * 
	 * @param value
	 * @param charset
	 * @return
	 */
	public static String encodeURIComponentForJs(String value, String charset) {
		try {

			// URLEncoder writes a space as '+' and a literal '+' as "%2B", so replacing every '+'
			// afterwards converts only spaces: "a b+c" becomes "a%20b%2Bc". An unsupported charset
			// name returns value unencoded.
			return URLEncoder.encode(value, charset).replaceAll("\\+", "%20");
		} catch (final UnsupportedEncodingException e) {
			return value;
		}

	}

	/**
	 * Gets a String's whitespace striped from both sides.
	 * 
	 * @param aStr
	 *            : String original String.
	 * @return
	 */
	public static String strip(String aStr) {
		return strip(aStr, null);
	}

	/**
	 * Gets a String's chars(which are specified by delimStr) striped from both
	 * sides. <br>
	 * For example, strip("%#a3##b#", "#%") will return "a3##b".
	 * 
	 * @param aStr
	 *            : String original String.
	 * @param aDelim
	 *            : String Chars to strip.
	 * @return
	 */
	public static String strip(String aStr, String aDelim) {
		// The start is stripped first, then the end. For a string made only of strip characters,
		// the start pass already yields "".
		aStr = stripStart(aStr, aDelim);
		return stripEnd(aStr, aDelim);
	}

	/**
	 * Strip all the given strs in strArry
	 * 
	 * @param aStrs
	 * @return all the striped strs
	 */
	public static String[] stripAll(String[] aStrs) {
		return stripAll(aStrs, null);
	}

	/**
	 * Strip all the given strs in strArry.
	 * 
	 * @param aStrs
	 * @param aDelimiter
	 * @return all the striped strs.
	 */
	public static String[] stripAll(String[] aStrs, String aDelimiter) {
		// A null or empty array is returned itself. Otherwise a new array of the same length holds
		// each stripped element, and null elements stay null.
		if ((aStrs == null) || (aStrs.length == 0))
			return aStrs;
		final int tSz = aStrs.length;
		final String[] tNewArr = new String[tSz];
		for (int i = 0; i < tSz; i++) {
			tNewArr[i] = strip(aStrs[i], aDelimiter);
		}
		return tNewArr;
	}

	/**
	 * Gets a String's Chars striped from the end. <br>
	 * For example, stripEnd("%#a3##b#", "#%") will return "%#a3##b".
	 * 
	 * @param aStr
	 *            : String original String.
	 * @param aStrip
	 *            : String Chars to strip.
	 * @return
	 */
	public static String stripEnd(String aStr, String aStrip) {
		if (aStr == null)
			return null;
		int tEnd = aStr.length();
		if (aStrip == null) {
			// A null strip set means whitespace as judged by Character.isWhitespace. This test
			// differs from String.trim, which removes every char up to U+0020.
			while ((tEnd != 0) && (Character.isWhitespace(aStr.charAt(tEnd - 1)))) {
				tEnd--;
			}
		} else {
			// aStrip acts as a set of characters, not a substring, so the order of chars within it
			// does not matter.
			while ((tEnd != 0) && (aStrip.indexOf(aStr.charAt(tEnd - 1)) != -1)) {
				tEnd--;
			}
		}
		return aStr.substring(0, tEnd);
	}

	/**
	 * Gets a String's Chars striped from the begin. <br>
	 * For example, stripStart("%#a3##b#", "#%") will return "a3##b#".
	 * 
	 * @param aStr
	 *            : String original String.
	 * @param aStrip
	 *            : String Chars to strip.
	 * @return
	 */
	public static String stripStart(String aStr, String aStrip) {
		if (aStr == null)
			return null;
		int tStart = 0;
		final int tSz = aStr.length();
		if (aStrip == null) {
			while ((tStart != tSz)
					&& (Character.isWhitespace(aStr.charAt(tStart)))) {
				tStart++;
			}
		} else {
			while ((tStart != tSz) && (aStrip.indexOf(aStr.charAt(tStart)) != -1)) {
				tStart++;
			}
		}
		return aStr.substring(tStart);
	}

	/**
	 * 
	 * @param str
	 * @param ch
	 * @return
	 */
	public static int indexOf(String str, String ch) {
		// A null str gives -1, the same as a missing match.
		if (str == null) {
			return -1;
		}
		return str.indexOf(ch);
	}

	/**
	 * concatenate strings
	 * 
	 * @param s
	 * @return
	 */
	public static String concatenate(String... s) {
		// StringBuffer appends a null argument as the text "null".
		StringBuffer buf = new StringBuffer();
		for (String str : s) {
			buf.append(str);
		}
		return buf.toString();
	}

	public static String toString(Map map) {
		if(map == null){
			return "";
		}
		// Entries appear in the map's iteration order as key=[value]; pairs, so {a=1} gives
		// "a=[1];".
		StringBuffer sb = new StringBuffer();
		Iterator iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			Object key = iterator.next();
			Object value = map.get(key);
			sb.append(key).append("=[").append(value).append("];");
		}
		return sb.toString();
	}

	public static List <KeyValuePair> parseKeyValue(String msg) {
		List <KeyValuePair> nvpl = new ArrayList <KeyValuePair>();

		String key;
		String value;
		int beginIndex = 0;
		int endIndex = 0;
		key = value = null;
		// Each pass finds the next '=' for the key. The value then ends at the next '&', or, when
		// it starts with '{', just after the first '}'. For "a=1&b=2" the loop adds (a,1); with no
		// '&' left, the break path then adds (b,2).
		while (true) {
			endIndex = msg.indexOf("=", beginIndex);
			// Parsing stops with what was collected when no further '=' exists or the key would be
			// empty, as after a trailing "&" or in a message starting with "=".
			if (endIndex <= beginIndex) {
				return nvpl;
			}
			key = msg.substring(beginIndex, endIndex);
			beginIndex = endIndex + 1;
			//value start with { is json value,end with }
			if (beginIndex < msg.length() && msg.charAt(beginIndex) == '{') {
				// A braced value runs to the first '}', with no nesting. If no '}' exists, -1 + 1
				// gives 0, which is below beginIndex and sends the rest of the message to the
				// last-node path.
				endIndex = msg.indexOf("}", beginIndex)+1;
			} else {

				endIndex = msg.indexOf("&", beginIndex);
			}
			if (endIndex < beginIndex) {
				break;
			}
			value = msg.substring(beginIndex, endIndex);
			nvpl.add(new KeyValuePair(key, value));
			// This skips the separator after the value; for a braced value that is whatever char
			// follows the '}'.
			beginIndex = endIndex + 1;
		}
		// value is the last node
		value = msg.substring(beginIndex);
		nvpl.add(new KeyValuePair(key, value));
		return nvpl;
	}
	
	public static String nvpl2Urlencode(List <KeyValuePair> nvpl,String charset){
		try{
		StringBuffer sb = new StringBuffer();
		// Keys and values are cast to String and encoded separately, then joined as k=v with '&'.
		// Any failure, such as an unsupported charset or a non-String key, is logged and the
		// method returns null.
		for(int i=0;i<nvpl.size();i++){
			KeyValuePair pair = nvpl.get(i);
			if(i>0){
				sb.append("&");
			}
			sb.append(String.format("%s=%s", URLEncoder.encode((String) pair.getKey(),charset),URLEncoder.encode((String) pair.getValue(),charset)));
		}
		return sb.toString();
		}catch(Exception e){
			LogFactory.getLog().error(StringUtils.class,e);
		}
		return null;
	}

	public static String leftPad(String val, int size, String delim) {
		// The String overloads pass "l" or "r" to the String pad; the char overloads pass 'l' or
		// 'r' to the char pad.
		return pad(val, "l", size, delim);
	}

	public static String rightPad(String val, int size, String delim) {
		return pad(val, "r", size, delim);
	}

	public static String leftPad(String val, int size, char delim) {
		return pad(val, 'l', size, delim);
	}

	public static String rightPad(String val, int size, char delim) {
		return pad(val, 'r', size, delim);
	}

	/**
	 * 根据val的位置 ,长度size,在左侧或者右侧填充delim字符
	 * 
	 * @param val
	 * @param type
	 * @param size
	 * @param delim
	 * @return
	 */
	public static String pad(String val, char type, int size, char delim) {
		// Longer values are cut to size. Right padding keeps the first size chars and left padding
		// keeps the last. For example, leftPad("123456", 4, '0') gives "3456" and leftPad("42", 5,
		// '0') gives "00042".
		if ('r' == type) {
			if (val.length() >= size) {
				return val.substring(0, size);
			} else {
				return val + repeat(delim, size - val.length());
			}
		} else {
			if (val.length() >= size) {
				return val.substring(val.length() - size);
			} else {
				return repeat(delim, size - val.length()) + val;
			}
		}
	}

	/**
	 * 根据val的位置 ,长度size,在左侧或者右侧填充delim字符串
	 * 
	 * @param val
	 * @param type
	 * @param size
	 * @param delim
	 * @return
	 */
	public static String pad(String val, String type, int size, String delim) {
		// Any type other than "r", including null, pads on the left. The filler is delim repeated
		// and cut to length: rightPad("ab", 5, "xy") gives "abxyx" and leftPad("ab", 5, "xy")
		// gives "yxyab".
		if ("r".equals(type)) {
			if (val.length() >= size) {
				return val.substring(0, size);
			} else {
				return val + repeat('r', delim, size - val.length());
			}
		} else {
			if (val.length() >= size) {
				return val.substring(val.length() - size);
			} else {
				return repeat('l', delim, size - val.length()) + val;
			}
		}
	}

	/**
	 * @param val
	 * @param repeat
	 * @return
	 */
	public static String repeat(char val, int repeat) {
		StringBuffer tBuffer = new StringBuffer(repeat);
		for (int i = 0; i < repeat; i++) {
			tBuffer.append(val);
		}
		return tBuffer.toString();
	}

	/**
	 * @param type
	 *            'r'：重复字符串以获取指定长度的字符串 <br>
	 *            'l'：删除前面的字符串直至满足预设长度
	 * @param val
	 * @param len
	 * @return
	 */
	public static String repeat(char type, String val, int len) {
		StringBuffer tBuffer = new StringBuffer();
		// The buffer grows in whole copies of val until it reaches len. Type 'r' then keeps the
		// first len chars and any other type keeps the last len, so ("xy", 3) gives "xyx" or
		// "yxy".
		while (tBuffer.length() < len) {
			tBuffer.append(val);
		}
		if ('r' == type) {
			return tBuffer.substring(0, len);
		} else {
			return tBuffer.substring(tBuffer.length() - len);
		}
	}

	/**
	 * 根据当前位置去除字符
	 * 
	 * @param val
	 * @param type
	 * @param delim
	 * @return
	 */
	public static String remove(String val, char type, char delim) {
		int pos;
		int length;
		// Type 'r' drops a trailing run of delim; any other type drops a leading run. For example,
		// remove("00120", 'l', '0') gives "120", and a string made only of delim gives "".
		if ('r' == type) {
			length = val.length();
			for (pos = length - 1; pos >= 0; pos--) {
				if (val.charAt(pos) == delim) {
					continue;
				} else {
					break;
				}
			}
			if (pos >= 0) {
				return val.substring(0, pos + 1);
			}
			return "";
		} else {
			length = val.length();
			for (pos = 0; pos < length; pos++) {
				if (val.charAt(pos) == delim) {
					continue;
				} else {
					break;
				}
			}
			if (pos < length) {
				return val.substring(pos);
			}
			return "";
		}
	}

	static {
		// The set holds letters, digits and - _ . *, the characters encode copies unchanged. It is
		// filled once at class load, before any encode call can read it.
		dontNeedEncoding = new BitSet(256);
		int i;
		for (i = 'a'; i <= 'z'; i++) {
			dontNeedEncoding.set(i);
		}
		for (i = 'A'; i <= 'Z'; i++) {
			dontNeedEncoding.set(i);
		}
		for (i = '0'; i <= '9'; i++) {
			dontNeedEncoding.set(i);
		}
		dontNeedEncoding.set('-');
		dontNeedEncoding.set('_');
		dontNeedEncoding.set('.');
		dontNeedEncoding.set('*');
	}

}
