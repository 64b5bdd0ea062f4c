/*
 * Supplies JavaMail with the same fixed user name and password each time the mail session asks for
 * credentials.
 */
package com.ralvenor.connection.email;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * 邮件服务器的用户名和密码认证
 */
public class MailAuthenticator extends Authenticator {
	private final String user;
	private final String password;

	/**
	 * @param user 用户名,可以为null
	 * @param password 密码,可以为null
	 */
	public MailAuthenticator(String user, String password) {
		this.user = user;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		// JavaMail calls this when it needs credentials; each call builds a new
		// PasswordAuthentication from the stored pair.
		return new PasswordAuthentication(user, password);
	}
}
