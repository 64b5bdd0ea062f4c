/*
 * Decodes reply bytes by undoing Request's steps in reverse order and passes the resulting text to
 * parse.
 */
package com.ralvenor.connection.services.bean;

import com.ralvenor.exception.BaseException;
import com.ralvenor.util.Base64;
import com.ralvenor.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * A service reply, configured as a bean. encape Base64-decodes the bytes when base64 is set, then
 * gunzips them when zipped is set, then hands the text in the charset to the subclass. Each call
 * replaces what an earlier call read.
 */
public abstract class Response {
	private boolean base64;
	private boolean zipped;

	public void useBase64(boolean base64) {
		this.base64 = base64;
	}

	public void useZipped(boolean zipped) {
		this.zipped = zipped;
	}

	/**
	 * Reads the message text of the reply.
	 */
	protected abstract void parse(String message) throws BaseException;

	public void encape(byte[] data, String encoding) throws BaseException {
		try {
			if (base64)
				data = Base64.decode(new String(data, "ISO-8859-1").trim().toCharArray());
			if (zipped)
				data = StreamUtil.readAll(new GZIPInputStream(new ByteArrayInputStream(data)), -1);
			// Corrupt gzip data raises an IOException above and is reported as "RESPONSE DECODE
			// FAIL".
			parse(new String(data, encoding));
		} catch (IOException e) {
			throw new BaseException("S15", "RESPONSE DECODE FAIL", e);
		}
	}
}
