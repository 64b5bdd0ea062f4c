package com.ralvenor.tools.log;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.apache.log4j.Logger;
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
			assertTrue(named.contains("[" + LogFactoryTest.class.getName() + "] named message"));
			assertSame(LogFactory.getLog("payments"), LogFactory.getLog("payments"));
		} finally {
			Logger.getRootLogger().removeAppender(root);
			Logger.getLogger("payments").removeAppender(named);
		}
	}
}
