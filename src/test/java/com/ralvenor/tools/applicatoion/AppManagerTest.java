/*
 * Starts AppManager in a child JVM on this test's classpath and waits until it accepts connections
 * on PORT. It then runs AppManager.main in this JVM with each command and checks what it prints. A
 * daemon thread copies the child's output into serverOut, so the test can wait for RecordingWork's
 * log line and show the output if the child dies. Once the child is stopped, the same command
 * reports an error.
 */
package com.ralvenor.tools.applicatoion;

import static org.junit.Assert.assertTrue;

import com.ralvenor.tools.log.CapturingAppender;
import com.ralvenor.tools.log.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.Socket;

import org.apache.log4j.Logger;
import org.junit.Test;

/**
 * "AppManager start" in a child JVM (test application.xml, port 47917), commands from this one.
 */
public class AppManagerTest {
	private static final int PORT = 47917;

	/** The AppWork of the test application.xml. */
	public static class RecordingWork extends GenericAppWork {
		protected boolean doStart() {
			return true;
		}

		protected boolean doStop() {
			return true;
		}

		protected boolean doRestart(String[] args) {
			// The test waits for doRestart svc in the child's output, so args[1] carries the name
			// given after restart.
			LogFactory.getLog().info("doRestart " + args[1]);
			return true;
		}
	}

	/**
	 * A StringBuffer because the pump thread appends while the test thread reads.
	 */
	private final StringBuffer serverOut = new StringBuffer();

	@Test(timeout = 60000)
	public void commandsReachTheRunningManager() throws Exception {
		// Captures this JVM's log events so the test can see what the commands log on the sending
		// side.
		CapturingAppender log = CapturingAppender.attach(Logger.getRootLogger());
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), AppManager.class.getName(), "start")
				.redirectErrorStream(true).start();
		try {
			pump(server.getInputStream());
			awaitListening(server);
			assertTrue(send("test").contains("command [test] apptest success."));
			assertTrue(send("gc").contains("command [gc] apptest success."));
			assertTrue(send("restart", "svc").contains("command [restart svc] apptest success."));
			awaitServerOut("doRestart svc");
			// restart without a name fails and logs restart service: here.
			assertTrue(send("restart").contains("command [restart] apptest failed."));
			assertTrue(log.contains("restart service:"));
			// Clearing the events makes the next check see only what nosuch logs.
			log.events.clear();
			assertTrue(send("nosuch").contains("command [nosuch] apptest failed."));
			assertTrue(log.contains("restart service:"));
		} finally {
			Logger.getRootLogger().removeAppender(log);
			// destroy followed by waitFor ensures the child has exited before the last send, which
			// must then report error.
			server.destroy();
			server.waitFor();
		}
		assertTrue(send("test").contains("command [test] apptest error."));
	}

	/** Runs AppManager with args and returns what it printed. */
	private static String send(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// AppManager prints its result to System.out, so that stream is swapped while main runs.
		// It is restored even if main throws.
		System.setOut(new PrintStream(buf, true));
		try {
			AppManager.main(args);
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	private void pump(final InputStream in) {
		Thread t = new Thread() {
			public void run() {
				byte[] b = new byte[4096];
				try {
					// The loop ends when read returns -1 as the child exits. Any read error ends
					// the thread quietly.
					for (int n; (n = in.read(b)) > 0;)
						serverOut.append(new String(b, 0, n));
				} catch (Exception e) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	private void awaitListening(Process server) throws InterruptedException {
		while (true) {
			// Fails with the child's output as the message if the child died before listening.
			assertTrue(serverOut.toString(), server.isAlive());
			try {
				// A connection that opens shows the child is listening; until then retry every 100
				// ms.
				new Socket("127.0.0.1", PORT).close();
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}

	private void awaitServerOut(String text) throws InterruptedException {
		// This wait has no limit of its own; the test's 60-second timeout bounds it.
		while (serverOut.indexOf(text) < 0)
			Thread.sleep(50);
	}
}
