/*
 * Starts a loopback SMTPS server with one account before each test and stops it after each test.
 * Each test sends one email through a named EmailClient and checks what the server received. The
 * shared helper builds a message for two recipients with a UTF-8 text attachment whose name is not
 * ASCII. This covers both the address splitting and the encoding of the file name. A client name
 * with no configuration is expected to give null. One with a rejected login is expected to return
 * false and deliver nothing.
 */
package com.ralvenor.connection.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.ralvenor.connection.email.addr.MultiAddress;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

public class EmailClientTest {
	@Rule
	public Timeout timeout = Timeout.seconds(30);
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GreenMail server;

	@Before
	public void startServer() {
		// port as in test-tools.xml
		server = new GreenMail(new ServerSetup(47201, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
		// The account the "ssl" client must log in as for the first test to pass; "badpass" is
		// expected to be refused by it.
		server.setUser("sender@example.com", "sender", "secret");
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private Email email() throws Exception {
		// The temporary folder rule deletes this file after each test. The non-ASCII name checks
		// that the attachment name survives MIME header encoding.
		File file = tmp.newFile("报表.txt");
		Files.write(file.toPath(), "report".getBytes(StandardCharsets.UTF_8));
		Email email = new Email();
		// Two addresses separated by two spaces; the test below expects exactly two TO recipients
		// from this string.
		email.setAddress(new MultiAddress("a@example.com  b@example.com"));
		email.setSubject("Monthly report");
		email.setContent("see attachment");
		email.setAccessories(Collections.singletonList(file.getPath()));
		return email;
	}

	@Test
	public void sendsSubjectBodyAndAttachment() throws Exception {
		assertTrue(EmailClient.getClient("ssl").send(email()));
		// Waits up to five seconds for two deliveries, one per recipient, because the server
		// stores a copy for each.
		assertTrue(server.waitForIncomingEmail(5000, 2));
		MimeMessage msg = server.getReceivedMessages()[0];
		assertEquals("Monthly report", msg.getSubject());
		assertEquals(2, msg.getRecipients(Message.RecipientType.TO).length);
		// Part 0 must be the text body and part 1 the attachment, so the order in which the parts
		// are added matters.
		Multipart mp = (Multipart) msg.getContent();
		assertEquals("see attachment", mp.getBodyPart(0).getContent());
		Part file = mp.getBodyPart(1);
		// The name arrives encoded in the part header, so it is decoded before comparing.
		assertEquals("报表.txt", MimeUtility.decodeText(file.getFileName()));
		assertEquals("report", GreenMailUtil.getBody(file).trim());
	}

	@Test
	public void wrongPasswordOrUnknownClientFails() throws Exception {
		assertFalse(EmailClient.getClient("badpass").send(email()));
		assertEquals(0, server.getReceivedMessages().length);
		// An unknown client name gives null rather than throwing.
		assertNull(EmailClient.getClient("missing"));
	}
}
