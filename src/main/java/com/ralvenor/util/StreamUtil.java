/*
 * Reads and closes streams for socket-style exchanges. toByteArray reads either a length-prefixed
 * packet through readFully or a single chunk. readAll drains a stream up to a cap. close swallows
 * IOException so it can sit in finally blocks.
 */
package com.ralvenor.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Stream helpers: quiet closing, reading one length-framed packet or a whole stream.
 */
public class StreamUtil {

	private StreamUtil() {
	}

	/**
	 * Closes quietly (streams, readers, writers, sockets); null is ignored.
	 */
	public static void close(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Reads one packet. With packLenLen > 0 the packet starts with packLenLen ASCII decimal digits
	 * giving the body length, followed by that many bytes; a zero length gives an empty array (a
	 * heartbeat). With packLenLen 0 it gives what one read of the stream returns, at most maxSize
	 * bytes, without waiting for the peer to close. maxSize -1 means no limit.
	 * 
	 * @throws IOException
	 *             when the stream ends before a whole packet, or the length is not a number
	 */
	public static byte[] toByteArray(InputStream in, int maxSize, int packLenLen)
			throws IOException {
		if (packLenLen <= 0) {
			// Raw mode reads only once, so a body split across several reads can come back
			// partial; with no limit the buffer is 65536 bytes, and maxSize 0 reads nothing and
			// returns an empty array.
			byte[] buf = new byte[maxSize < 0 ? 65536 : maxSize];
			int n = in.read(buf);
			if (n < 0)
				throw new EOFException("stream closed");
			return Arrays.copyOf(buf, n);
		}
		String header = new String(readFully(in, packLenLen), "ISO-8859-1");
		int length;
		try {
			// trim lets a space-padded header such as "  12" parse; "0012" also parses to 12.
			length = Integer.parseInt(header.trim(), 10);
		} catch (NumberFormatException e) {
			throw new IOException("invalid packet length [" + header + "]");
		}
		// The length is checked before anything is allocated, so a header of "99999999" with
		// maxSize 4096 is refused without allocating the buffer.
		if (length < 0 || (maxSize >= 0 && length > maxSize))
			throw new IOException("invalid packet length [" + length + "]");
		return readFully(in, length);
	}

	/**
	 * Reads to the end of the stream, at most maxSize bytes; maxSize -1 means no limit.
	 */
	public static byte[] readAll(InputStream in, int maxSize) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while (maxSize < 0 || out.size() < maxSize) {
			// want shrinks to the room that is left, so maxSize 5000 reads 4096 and then 904 bytes
			// and stops with the rest of the stream unread.
			int want = maxSize < 0 ? buf.length : Math.min(buf.length, maxSize - out.size());
			if ((n = in.read(buf, 0, want)) < 0)
				break;
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static byte[] readFully(InputStream in, int length) throws IOException {
		byte[] data = new byte[length];
		int off = 0;
		while (off < length) {
			// read may return fewer bytes than asked, so the loop repeats until all length bytes
			// have arrived.
			int n = in.read(data, off, length - off);
			if (n < 0)
				throw new EOFException("stream closed after " + off + " of " + length + " bytes");
			off += n;
		}
		return data;
	}
}
