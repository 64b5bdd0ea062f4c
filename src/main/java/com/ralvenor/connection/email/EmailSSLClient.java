/*
 * Adds SSL socket-factory settings to the base SMTP properties. The factory class defaults to
 * javax.net.ssl.SSLSocketFactory, and fallback is off, so a failed SSL connection is not retried
 * in plain text.
 */
package com.ralvenor.connection.email;

import java.util.Properties;

/**
 * 发送ssl认证的email
 *
 */
public class EmailSSLClient extends EmailClient {
	
	/* (non-Javadoc)
	 * @see com.ralvenor.connection.email.EmailClient#getProperties()
	 */
	@Override
	protected Properties getProperties() {
		Properties prop = super.getProperties();
		prop.put("mail.smtp.socketFactory.class", getEmailConfig().getString("mail.smtp.socketFactory", "javax.net.ssl.SSLSocketFactory"));
		prop.put("mail.smtp.socketFactory.fallback", "false");
		prop.put("mail.smtp.port", getEmailConfig().getString("mail.smtp.port"));
		prop.put("mail.smtp.socketFactory.port", getEmailConfig().getString("mail.smtp.port"));
		return prop;
	}
	
}
