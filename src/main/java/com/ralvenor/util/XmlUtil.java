/*
 * Converts Castor-bound XmlNode objects to and from XML text, byte arrays, streams and servlet
 * requests, optionally with a Castor Mapping. Every marshal and unmarshal runs between fetchLock
 * and releaseLock on the shared "castor" LockPool, released in finally so every exit path returns
 * it; validate alone does not take it. The "variable" methods frame a document with a decimal
 * length header of lenDigit bytes. The writers build that frame through ByteUtil.includeLength,
 * and getVariableXml reads the header, then the body, then parses it via toXml(String). Most
 * overloads only pass a null Mapping and delegate.
 */
package com.ralvenor.util;

import com.ralvenor.common.XmlNode;
import com.ralvenor.exception.XmlException;
import com.ralvenor.tools.lock.LockPool;
import com.ralvenor.tools.log.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class XmlUtil {
	private static final LockPool lock = LockPool.getLockPool("castor");

	public static <T extends XmlNode> byte[] toVariableXml(int lenDigit,
			T xmlDocument, String charset) throws IOException {
		return toVariableXml(lenDigit, xmlDocument, charset, null);
	}

	/**
	 * The document is marshalled in full into memory first, so the length header is computed from
	 * the final encoded bytes; the lock stays held through includeLength.
	 */
	public static <T extends XmlNode> byte[] toVariableXml(int lenDigit,
			T xmlDocument, String charset, Mapping mapping) throws IOException {
		ByteArrayOutputStream os = null;
		try {
			lock.fetchLock();
			os = new ByteArrayOutputStream();
			Marshaller marshaller = new Marshaller(new OutputStreamWriter(os,
					charset));
			marshaller.setEncoding(charset);
			if (mapping != null)
				marshaller.setMapping(mapping);
			marshaller.marshal(xmlDocument);
			return ByteUtil.includeLength(os.toByteArray(), lenDigit);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		} finally {
			StreamUtil.close(os);
			lock.releaseLock();
		}
	}

	public static <T extends XmlNode> T getVariableXml(int lenDigit,
			InputStream is, Class<T> typeClass, String encoding)
			throws IOException {
		return getVariableXml(lenDigit, is, typeClass, encoding, null);
	}

	public static <T extends XmlNode> T getVariableXml(int lenDigit,
			InputStream is, Class<T> typeClass, String encoding, Mapping mapping)
			throws IOException {
		try {
			// A single read must return all lenDigit header bytes; a shorter read fails even if
			// more bytes would arrive later. For lenDigit 4 and header "0012", length is 12.
			byte[] len = new byte[lenDigit];
			int size = is.read(len);
			if (size != lenDigit)
				throw new IOException("read data length fail...");
			// A non-numeric header throws NumberFormatException, which the outer catch turns into
			// IOException.
			int length = Integer.parseInt(new String(len), 10);
			if (length < 0)
				throw new IOException("invalid data length: " + length);
			// Capping at 8192 bounds the upfront allocation whatever length the header claims;
			// length 0 gives an empty chunk and skips the loop.
			ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(
					length, 8192));
			byte[] chunk = new byte[Math.min(length, 8192)];
			int remaining = length;
			while (remaining > 0) {
				int n = is.read(chunk, 0, Math.min(chunk.length, remaining));
				// On an early end of stream the bytes read so far are parsed as if complete.
				if (n == -1)
					break;
				buf.write(chunk, 0, n);
				remaining -= n;
			}
			size = buf.size();
			byte[] result = buf.toByteArray();
			LogFactory.getLog()
					.debug("read " + size + " data from InputStream");
			// This method neither closes the stream nor takes the lock itself; toXml(String) takes
			// the lock while parsing, and its failure is rethrown below as an IOException carrying
			// the message.
			return toXml(new String(result, encoding), typeClass, mapping);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	public static <T extends XmlNode> void writeVariableXml(int lenDigit,
			T xmlDocument, String charset, OutputStream out) throws IOException {
		writeVariableXml(lenDigit, xmlDocument, charset, out, null);
	}

	/**
	 * Same framing as toVariableXml, but the framed bytes are written and flushed to out while the
	 * lock is held; out itself is left open.
	 */
	public static <T extends XmlNode> void writeVariableXml(int lenDigit,
			T xmlDocument, String charset, OutputStream out, Mapping mapping)
			throws IOException {
		ByteArrayOutputStream os = null;
		try {
			lock.fetchLock();
			os = new ByteArrayOutputStream();
			Marshaller marshaller = new Marshaller(new OutputStreamWriter(os,
					charset));
			marshaller.setEncoding(charset);
			if (mapping != null)
				marshaller.setMapping(mapping);
			marshaller.marshal(xmlDocument);
			byte[] result = ByteUtil.includeLength(os.toByteArray(), lenDigit);
			out.write(result);
			out.flush();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		} finally {
			StreamUtil.close(os);
			lock.releaseLock();
		}
	}

	public static <T extends XmlNode> T toXml(InputStream is,
			Class<T> typeClass, String encoding) throws XmlException,
			IOException {
		return toXml(is, typeClass, encoding, null);
	}

	public static <T extends XmlNode> T toXml(InputStream is,
			Class<T> typeClass, String encoding, Mapping mapping)
			throws XmlException, IOException {
		// The only IOException this method raises directly; every failure inside the try,
		// including I/O errors while reading, becomes XmlException with code "S12".
		if (is == null)
			throw new IOException("InputStream is Closed!");

		Reader reader = null;
		try {
			lock.fetchLock();
			long t = System.currentTimeMillis();
			reader = new InputStreamReader(is, encoding);
			Unmarshaller unmarshaller = new Unmarshaller(typeClass);
			if (mapping != null)
				unmarshaller.setMapping(mapping);
			T xmlObject = (T) unmarshaller.unmarshal(reader);
			LogFactory.getLog().debug(
					"transfer string to xml user:["
							+ (System.currentTimeMillis() - t) + "] ms!");
			return xmlObject;
		} catch (Exception e) {
			throw new XmlException("S12", "CHANGE TO XML FAIL", e);
		} finally {
			StreamUtil.close(reader);
			// Both the reader and the caller's stream are closed whatever the outcome, so the
			// stream cannot be read again after this call.
			StreamUtil.close(is);
			lock.releaseLock();
		}
	}

	public static <T extends XmlNode> void writeXML(T xmlDocument,
			OutputStream out, String encoding) throws XmlException, IOException {
		writeXML(xmlDocument, out, encoding, null);
	}

	public static <T extends XmlNode> void writeXML(T xmlDocument,
			OutputStream out, String encoding, Mapping mapping)
			throws XmlException, IOException {
		if (out == null)
			throw new IOException("OutputStream is Closed!");
		try {
			lock.fetchLock();
			long t = System.currentTimeMillis();
			// The writer wrapping out is neither flushed nor closed here, and out stays open for
			// the caller.
			Marshaller marshaller = new Marshaller(new OutputStreamWriter(out,
					encoding));
			marshaller.setEncoding(encoding);
			if (mapping != null)
				marshaller.setMapping(mapping);
			marshaller.marshal(xmlDocument);
			LogFactory.getLog().debug(
					"transfer xml to string user:["
							+ (System.currentTimeMillis() - t) + "] ms!");
		} catch (Exception e) {
			throw new XmlException("S12", "PRINT XML FAIL", e);
		} finally {
			lock.releaseLock();
		}
	}

	/**
	 * The request body stream is closed by the delegate once parsing finishes or fails.
	 */
	public static <T extends XmlNode> T toXml(HttpServletRequest request,
			Class<T> typeClass, String encoding) throws XmlException,
			IOException {
		return toXml(request.getInputStream(), typeClass, encoding, null);
	}

	public static <T extends XmlNode> T toXml(HttpServletRequest request,
			Class<T> typeClass, String encoding, Mapping mapping)
			throws XmlException, IOException {
		return toXml(request.getInputStream(), typeClass, encoding, mapping);
	}

	public static <T extends XmlNode> String toString(T xmlDocument)
			throws XmlException {
		return toString(xmlDocument, true, null);
	}

	public static <T extends XmlNode> String toString(T xmlDocument,
			Mapping mapping) throws XmlException {
		return toString(xmlDocument, true, mapping);
	}

	public static <T extends XmlNode> String toString(T xmlDocument,
			boolean marshalAsDocument) throws XmlException {
		return toString(xmlDocument, marshalAsDocument, null);
	}

	/**
	 * No encoding is set here, since the result is a Java String. Passing true for
	 * marshalAsDocument, as the shorter overloads do, makes Castor emit the XML declaration.
	 */
	public static <T extends XmlNode> String toString(T xmlDocument,
			boolean marshalAsDocument, Mapping mapping) throws XmlException {
		StringWriter writer = null;
		try {
			lock.fetchLock();
			long t = System.currentTimeMillis();
			writer = new StringWriter();
			Marshaller marshaller = new Marshaller(writer);
			if (mapping != null)
				marshaller.setMapping(mapping);
			marshaller.setMarshalAsDocument(marshalAsDocument);
			marshaller.marshal(xmlDocument);
			LogFactory.getLog().debug(
					"xml to string user:[" + (System.currentTimeMillis() - t)
							+ "] ms!");
			return writer.getBuffer().toString();
		} catch (Exception e) {
			throw new XmlException("S12", "XML2STRING FAIL", e);
		} finally {
			StreamUtil.close(writer);
			lock.releaseLock();
		}
	}

	public static <T extends XmlNode> T toXml(String s, Class<T> typeClass)
			throws XmlException {
		return toXml(s, typeClass, null);
	}

	public static <T extends XmlNode> T toXml(String s, Class<T> typeClass,
			Mapping mapping) throws XmlException {
		Reader reader = null;
		try {
			lock.fetchLock();
			long t = System.currentTimeMillis();
			// A null string fails here and, like any parse error, is reported as XmlException.
			reader = new StringReader(s);
			Unmarshaller unmarshaller = new Unmarshaller(typeClass);
			if (mapping != null)
				unmarshaller.setMapping(mapping);
			T node = (T) unmarshaller.unmarshal(reader);
			LogFactory.getLog().debug(
					"string to xml user:[" + (System.currentTimeMillis() - t)
							+ "] ms!");
			return node;
		} catch (Exception e) {
			throw new XmlException("S12", "CHANGE TO XML FAIL", e);
		} finally {
			StreamUtil.close(reader);
			lock.releaseLock();
		}
	}

	/**
	 * Runs Castor's Validator without the lock; any validation or runtime failure is logged at
	 * fatal level and reported only as false.
	 */
	public static <T extends XmlNode> boolean validate(T node) {
		try {
			Validator validator = new Validator();
			validator.validate(node);
			return true;
		} catch (Exception e) {
			LogFactory.getLog().fatal(e);
			return false;
		}
	}

}
