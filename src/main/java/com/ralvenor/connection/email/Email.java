/*
 * Holds one mail's recipients, subject, content, content type, charset, send date and attachment
 * file names; fields start as plain UTF-8 text sent at the time of sending, and each getter
 * returns the stored object itself.
 */
package com.ralvenor.connection.email;

import com.ralvenor.connection.email.addr.EmailAddrImpl;

import java.util.Date;
import java.util.List;

/**
 * 邮件,由EmailClient发送
 */
public class Email {
	/**
	 * Recipients; EmailClient parses toString(), so an EmailAddress or a MultiAddress.
	 */
	private EmailAddrImpl address;
	private String subject;
	/**
	 * Typed Object, so the class puts no limit on what content holds.
	 */
	private Object content;
	/**
	 * MIME type of the content, e.g. "text/html;charset=UTF-8".
	 */
	private String contentType = "text/plain;charset=UTF-8";
	/**
	 * Charset used to encode attachment file names.
	 */
	private String charset = "UTF-8";
	/**
	 * Null means the time of sending.
	 */
	private Date sendDate;
	/**
	 * File names of the attachments; null or empty means none.
	 */
	private List<String> accessories;

	public EmailAddrImpl getAddress() {
		return address;
	}

	public void setAddress(EmailAddrImpl address) {
		this.address = address;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	/**
	 * Null by default, so the time of sending is used.
	 */
	public Date getSendDate() {
		return sendDate;
	}

	public void setSendDate(Date sendDate) {
		this.sendDate = sendDate;
	}

	/**
	 * The stored list itself, so changes made through it reach this mail.
	 */
	public List<String> getAccessories() {
		return accessories;
	}

	public void setAccessories(List<String> accessories) {
		// The list is kept as given, not copied, so later changes by the caller show here.
		this.accessories = accessories;
	}
}
