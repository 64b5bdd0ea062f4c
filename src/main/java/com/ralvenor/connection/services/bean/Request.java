/*
 * Builds the bytes of a service request through optional gzip and Base64 steps, in the order
 * Response.encape reverses.
 */
package com.ralvenor.connection.services.bean;

import com.ralvenor.exception.BaseException;
import com.ralvenor.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * A service request. A subclass gives the message text; toByteArray encodes it in the charset,
 * then gzips it when zipped is set, then Base64-encodes it when base64 is set. Response.encape
 * undoes the same steps.
 */
public abstract class Request {
	private boolean base64;
	private boolean zipped;

	public void useBase64(boolean base64) {
		this.base64 = base64;
	}

	public void useZipped(boolean zipped) {
		this.zipped = zipped;
	}

	/**
	 * The message text of this request.
	 */
	protected abstract String toMessage() throws BaseException;

	public byte[] toByteArray(String encoding) throws BaseException {
		try {
			// An unknown encoding throws UnsupportedEncodingException, an IOException, which
			// becomes "REQUEST ENCODE FAIL".
			byte[] data = toMessage().getBytes(encoding);
			if (zipped) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				GZIPOutputStream zip = new GZIPOutputStream(bytes);
				zip.write(data);
				// Closing writes the gzip trailer; without it toByteArray would return an
				// incomplete stream.
				zip.close();
				data = bytes.toByteArray();
			}
			if (base64)
				data = new String(Base64.encode(data)).getBytes("ISO-8859-1");
			return data;
		} catch (IOException e) {
			throw new BaseException("S15", "REQUEST ENCODE FAIL", e);
		}
	}
}
