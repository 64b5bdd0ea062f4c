/*
 * Checks how SenderManager and ServerManager resolve link names from test-links.xml. An absent
 * sender name falls back to a default name, or gives null when there is no default. An unknown
 * server name throws. With the Sender config node hidden, both sender lookups fail with an S05
 * RemoteException. The last test rewrites the resource file on disk and reloads
 * SystemConfigFactory, then restores and reloads both in finally so later tests see the unchanged
 * config.
 */
package com.ralvenor.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvenor.common.resource.factory.SystemConfigFactory;
import com.ralvenor.connection.client.LSocketClient;
import com.ralvenor.exception.RemoteException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Lookups of SenderManager and ServerManager in test-links.xml.
 */
public class LinkConfigTest {

	@Test(timeout = 10000)
	public void missingSenderFallsBackToDefault() throws Exception {
		// "link-none" has no entry, so the two-argument lookup builds the sender from "link-def",
		// and its toString carries that fallback name.
		Sender sender = SenderManager.getSender("link-none", "link-def");
		try {
			assertTrue(sender instanceof LSocketClient);
			assertEquals("LSocketClient[link-def]", sender.toString());
		} finally {
			// Disconnecting in finally closes the client even when an assertion above fails.
			sender.disconnect();
		}
		// Without a fallback name, an absent entry yields null rather than an exception.
		assertNull(SenderManager.getSender("link-none"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownServerNameThrows() {
		ServerManager.getServer("link-none");
	}

	@Test
	public void missingSenderNodeThrowsS05() throws Exception {
		// Writing through this File changes the very resource SystemConfigFactory reads, which
		// works only while the resource is a plain file on the classpath rather than a jar entry.
		File file = new File(LinkConfigTest.class.getResource("/test-links.xml").toURI());
		String original = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		try {
			// Renaming the element keeps the XML well-formed but leaves no node named after
			// Sender.
			Files.write(file.toPath(), original.replace("<config name=\"com.ralvenor.connection.Sender\">",
					"<config name=\"link-senders-off\">").getBytes(StandardCharsets.UTF_8));
			// Without the reload the cached config would still hold the Sender node and both
			// lookups would succeed.
			SystemConfigFactory.reload();
			try {
				SenderManager.getSender("link-c1");
				fail("no Sender node");
			} catch (RemoteException e) {
				assertTrue(e.toString().contains("[S05]"));
			}
			try {
				// Once the node is gone, even the fallback form throws instead of returning the
				// default.
				SenderManager.getSender("link-none", "link-def");
				fail("no Sender node");
			} catch (RemoteException e) {
				assertTrue(e.toString().contains("[S05]"));
			}
		} finally {
			// Restoring the bytes and reloading in finally keeps a failed assertion from leaking
			// the broken config into other tests.
			Files.write(file.toPath(), original.getBytes(StandardCharsets.UTF_8));
			SystemConfigFactory.reload();
		}
	}
}
