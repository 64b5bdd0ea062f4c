/*
 * Checks that LogFactory logs reach the log4j logger of the same name, with the root logger for
 * the unnamed log, and that each line records the caller's source file. Appenders are removed in
 * finally so later tests do not see them.
 */
package com.ralvenor.tools.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class LogFactoryTest {

	@Test
	public void rootAndNamedLogsReachLog4j() {
		CapturingAppender root = CapturingAppender.attach(Logger.getRootLogger());
		CapturingAppender named = CapturingAppender.attach(Logger.getLogger("payments"));
		try {
			LogFactory.getLog().info("root message");
			LogFactory.getLog("payments").error(LogFactoryTest.class, "named message");
			assertTrue(root.contains("root message"));
			// The error overload that takes a class prefixes the message with that class's name in
			// brackets.
			assertTrue(named.contains("[" + LogFactoryTest.class.getName() + "] named message"));
			// The same name must give the same instance.
			assertSame(LogFactory.getLog("payments"), LogFactory.getLog("payments"));
		} finally {
			Logger.getRootLogger().removeAppender(root);
			Logger.getLogger("payments").removeAppender(named);
		}
	}

	@Test
	public void eachLineNamesTheCallerOfLog() {
		StringWriter out = new StringWriter();
		WriterAppender appender = new WriterAppender(new PatternLayout("%F %m;"), out);
		Logger.getLogger("caller").addAppender(appender);
		try {
			LogFactory.getLog("caller").warn("direct");
			LogFactory.getLog("caller").warn(this, "source");
		} finally {
			Logger.getLogger("caller").removeAppender(appender);
		}
		// %F prints the source file of the logging call. Both lines must name this test file, not
		// LogFactory's own file, and the overload that takes an object prefixes its class name.
		assertEquals("LogFactoryTest.java direct;LogFactoryTest.java [" + getClass().getName() + "] source;",
				out.toString());
	}
}
