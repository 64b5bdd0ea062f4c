/*
 * Sends mail through JavaMail over SMTP, configured from a Factory. setEmailConfig must run before
 * send: it stores the factory and builds the Session from getProperties, which subclasses may
 * extend, plus an authenticator from mail.smtp.user and mail.smtp.password. send builds a
 * MimeMessage from an Email, adding attachments as extra parts when there are any, and reports the
 * outcome as a boolean. Errors are logged, not thrown. getClient looks up a named item
 * configuration and returns an instance configured from it, or null.
 */
package com.ralvenor.connection.email;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.common.resource.factory.SystemConfigFactory;
import com.ralvenor.tools.log.LogFactory;

import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * 发送email
 */
public class EmailClient {
	private Session session;
	private Factory factory;
	/**
	 * 设置邮件属性
	 * @param factory 邮件属性
	 */
	public void setEmailConfig(Factory factory){
		this.factory=factory;
		try {
			String user=factory.getString("mail.smtp.user",null);
			String password=factory.getString("mail.smtp.password",null);
			// factory is assigned above because getProperties reads it; if this throws, the error
			// is only logged and session keeps its earlier value.
			this.session = Session.getInstance(getProperties(),new MailAuthenticator(user,password));
			
		} catch (Exception e) {
			LogFactory.getLog().fatal(e);
		}
	}
	/**
	 * 设置邮件传输属性 
	 */
	protected Properties getProperties(){
		Properties prop = new Properties();
		prop.put("mail.smtp.host", factory.getString("mail.smtp.host"));
		// Authentication is always on, so the authenticator's user and password are used on every
		// send.
		prop.put("mail.smtp.auth", "true");
		return prop;
	}
	/**
	 * 添加邮件附件
	 * @param mp 邮件的Multipart部件
	 * @param email 邮件
	 */
	private void addAccessories(Multipart mp,Email email) throws Exception{
		for(String fileName : email.getAccessories()) { 
			MimeBodyPart accessoryPart = new MimeBodyPart(); 
			FileDataSource fds = new FileDataSource(fileName); //得到数据源 
			accessoryPart.setDataHandler(new DataHandler(fds));
			// The file name is encoded in the email's charset with base64 ("B") encoding so
			// non-ASCII names survive in the MIME header.
			accessoryPart.setFileName(MimeUtility.encodeText(fds.getName(),email.getCharset(),"B")); //得到文件名同样存入BodyPart 
			mp.addBodyPart(accessoryPart);
		}
	}
	/**
	 * 发送邮件
	 * @param email 邮件
	 */
	public boolean send(Email email){
		try {
			Message message = new MimeMessage(session);
			message.setFrom(new InternetAddress(factory.getString("mail.smtp.from")));
			message.setSubject(email.getSubject());
			// With strict set to false, parse also accepts addresses separated by spaces, not only
			// by commas.
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(email.getAddress().toString(),false));
			message.setSentDate(email.getSendDate()==null?new Date():email.getSendDate());
			// With attachments, the body becomes the first part of a multipart and each file
			// follows; otherwise the content is set directly.
			if(email.getAccessories()!=null&&email.getAccessories().size()>0){
				Multipart mp = new MimeMultipart(); 
				MimeBodyPart content = new MimeBodyPart();
				content.setContent(email.getContent(),email.getContentType());
				mp.addBodyPart(content);
				addAccessories(mp, email);
				message.setContent(mp);
			}else
			message.setContent(email.getContent(),email.getContentType());
			Transport.send(message);
		} catch (Exception e) {
			LogFactory.getLog().fatal(e);
			return false;
		}
		return true;
	}
	protected Factory getEmailConfig(){
		return factory;
	}
	/**
	 * 获取邮件客户端对象
	 * @param name 客户端名称
	 */
	public static EmailClient getClient(String name){
		// client stays null when the named item is missing or getBean throws.
		Factory factory = SystemConfigFactory.getSystemFactory(EmailClient.class);
		Factory itemFactory = factory.getItemFactory(name);
		EmailClient client = null;
		try {
			if (itemFactory != null) {
				client = itemFactory.getBean(EmailClient.class);
				client.setEmailConfig(itemFactory);
			} else{
				LogFactory.getLog().error(new StringBuilder("EmailClient[").append(name).append("] not found!").toString());
			}
		} catch (Exception e) {
			LogFactory.getLog().fatal(e);
		}
		return client;
	}

}
