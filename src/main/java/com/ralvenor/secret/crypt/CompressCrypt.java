/*
 * Compresses and expands byte arrays with java.util.zip behind the Crypt interface. Each call
 * creates its own Deflater or Inflater and ends it in finally, so an instance holds only maxSize
 * and can be shared between threads. Both directions stream through a 1024-byte buffer into a
 * growing output. The max size limits the plain side on encrypt and the inflated output on
 * decrypt.
 */
package com.ralvenor.secret.crypt;

import com.ralvenor.exception.SecretException;
import com.ralvenor.secret.Crypt;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib compression as a Crypt: encrypt deflates, decrypt inflates. The uncompressed data may not
 * be longer than the max size, on either side.
 */
public class CompressCrypt implements Crypt {
	private static final long	serialVersionUID	= 1L;

	private int					maxSize				= Integer.MAX_VALUE;

	/**
	 * Longest uncompressed data accepted, in bytes.
	 */
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * Nothing to choose: Deflater and Inflater are not provider based.
	 */
	public void setProvider(String argProvider) {
	}

	/**
	 * @throws SecretException
	 *             S01 when the data is longer than the max size
	 */
	public byte[] encrypt(byte[] plainBytes) throws SecretException {
		// The length is checked before any work, so an oversized input fails fast. Empty input is
		// accepted and deflates to a short non-empty stream.
		if (plainBytes.length > maxSize)
			throw new SecretException("S01", "ZIP DATA TOO LONG: " + plainBytes.length + " > " + maxSize);
		Deflater d = new Deflater();
		try {
			d.setInput(plainBytes);
			d.finish();
			// The starting capacity is only a guess and the stream grows as needed. For example,
			// 100 input bytes start with room for 66.
			ByteArrayOutputStream out = new ByteArrayOutputStream(plainBytes.length / 2 + 16);
			byte[] buf = new byte[1024];
			while (!d.finished()) {
				// Calling finish() earlier lets deflate flush everything, and the loop ends once
				// the last compressed bytes have been written.
				out.write(buf, 0, d.deflate(buf));
			}
			return out.toByteArray();
		} finally {
			d.end();
		}
	}

	/**
	 * @throws SecretException
	 *             S01 for data that is not complete zlib data or inflates past the max size
	 */
	public byte[] decrypt(byte[] encBytes) throws SecretException {
		Inflater inf = new Inflater();
		try {
			inf.setInput(encBytes);
			ByteArrayOutputStream out = new ByteArrayOutputStream(encBytes.length * 2);
			byte[] buf = new byte[1024];
			while (!inf.finished()) {
				int n = inf.inflate(buf);
				// If no bytes came out and the inflater wants more input or a dictionary, the data
				// cannot progress, so the call fails here instead of looping forever on truncated
				// input.
				if (n == 0 && !inf.finished() && (inf.needsInput() || inf.needsDictionary()))
					throw new SecretException("S01", "UNZIP DATA INCOMPLETE");
				// The check runs before each write. For example, with maxSize 1000, 990 bytes
				// already written and n = 20, the total of 1010 throws, and nothing past the limit
				// is ever kept.
				if (out.size() + n > maxSize)
					throw new SecretException("S01", "UNZIP DATA TOO LONG: more than " + maxSize);
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (DataFormatException e) {
			throw new SecretException("S01", "UNZIP FAIL", e);
		} finally {
			inf.end();
		}
	}
}
