package com.ralvenor.connection.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvenor.exception.RemoteException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

public class FtpClientTest {
	@Rule
	public Timeout timeout = Timeout.seconds(30);
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private FtpServer server;
	private File home;

	@Before
	public void startServer() throws Exception {
		home = tmp.newFolder("home");
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(47400);
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassivePorts("47401-47409");
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("ftp");
		user.setPassword("secret");
		user.setHomeDirectory(home.getPath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		server = factory.createServer();
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private FtpClient client(String password) {
		FtpClient client = new FtpClient("127.0.0.1", 47400);
		client.setLoginId("ftp");
		client.setPassword(password);
		client.setFtpMode(FtpClient.PASSIVE_LOCAL_DATA_CONNECTION_MODE);
		client.setFileType(FtpClient.BINARY_FILE_TYPE);
		return client;
	}

	@Test
	public void uploadsListsDownloadsAndDeletes() throws Exception {
		byte[] data = "line1\nline2\n\u0000\u00ff".getBytes(StandardCharsets.ISO_8859_1);
		File local = tmp.newFile("up.bin");
		Files.write(local.toPath(), data);
		FtpClient client = client("secret");
		// the server reads names as UTF-8; binary type keeps the bare \n bytes
		client.setControlEncoding("UTF-8");
		client.connect();
		try {
			assertTrue(client.createDirectory("out"));
			assertTrue(client.existDirectory("out"));
			assertTrue(client.changeDir("out"));
			client.upload("报表.bin", local.getPath(), false);
			client.upload("报表.bin", local, true);
			assertArrayEquals(new String[] {"报表.bin"}, client.listNames("."));
			FTPFile[] files = client.listFiles(".");
			assertEquals(2 * data.length, files[0].getSize());
			File down = tmp.newFile("down.bin");
			client.download("报表.bin", down);
			byte[] twice = Arrays.copyOf(data, 2 * data.length);
			System.arraycopy(data, 0, twice, data.length, data.length);
			assertArrayEquals(twice, Files.readAllBytes(down.toPath()));
			assertTrue(client.deleteFile("报表.bin"));
			assertFalse(new File(home, "out/报表.bin").exists());
			// the server refuses a missing file: both downloads fail
			try {
				client.download("报表.bin", down);
				fail("downloaded a missing file");
			} catch (RemoteException expected) {
			}
			try {
				client.download("报表.bin", down.getPath());
				fail("downloaded a missing file");
			} catch (RemoteException expected) {
			}
			// a directory that is not empty goes only with isAll, its tree first
			assertTrue(client.createDirectory("sub"));
			client.upload("sub/a.bin", local, false);
			assertTrue(client.changeToParentDirectory());
			assertFalse(client.removeDirectory("out"));
			assertTrue(client.removeDirectory("out", true));
			assertFalse(new File(home, "out").exists());
		} finally {
			client.disconnect();
		}
	}

	@Test
	public void rejectedLoginFailsConnect() {
		FtpClient client = client("wrong");
		try {
			client.connect();
			fail("login with a wrong password must not connect");
		} catch (RemoteException expected) {
		} finally {
			client.disconnect();
		}
	}
}
