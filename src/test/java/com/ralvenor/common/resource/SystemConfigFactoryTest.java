/*
 * Exercises SystemConfigFactory against test config files: version 1 values and beans, version 2
 * beans and imports, nested configs, reloading after a file changes on disk, refusing an unknown
 * version, and PropertyResource. Factories are looked up by name in one global configuration, so
 * the tests share state. reloadPicksUpChangedValue therefore restores its file and reloads in
 * finally.
 */
package com.ralvenor.common.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralvenor.common.Configurable;
import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.common.resource.factory.SystemConfigFactory;
import com.ralvenor.common.resource.impl.PropertyResource;
import com.ralvenor.tools.asynchbeans.WorkManager;
import com.ralvenor.tools.asynchbeans.work.PoolWorkManager;
import com.ralvenor.tools.asynchbeans.work.ThreadWorkManager;
import com.ralvenor.tools.lock.LockPool;
import com.ralvenor.tools.log.CapturingAppender;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.junit.Test;

public class SystemConfigFactoryTest {

	@Test
	public void version1ValuesAndDefaults() {
		Factory f = SystemConfigFactory.getSystemFactory("test.v1");
		assertEquals("hello", f.getString("text"));
		assertEquals("none", f.getString("missing", "none"));
		assertEquals(255, f.getInteger("hex", 16, 0));
		// A missing key takes the default given as the last argument, so "missing" yields 7 here,
		// just as "none" and false do above and below.
		assertEquals(7, f.getInteger("missing", 7));
		assertEquals(9000000000L, f.getLong("big"));
		assertTrue(f.getBoolean("flag"));
		assertFalse(f.getBoolean("missing", false));
		assertEquals(new BigDecimal("12.50"), f.getDecimal("rate"));
		// A key with several values yields all of them from getStringArray, while getString
		// returns only the first, "a".
		assertEquals(Arrays.asList("a", "b"), Arrays.asList(f.getStringArray("host")));
		assertEquals("a", f.getString("host"));
	}

	@Test
	public void version1Beans() {
		Factory f = SystemConfigFactory.getSystemFactory("test.v1");
		WorkManager a = f.getBean(WorkManager.class);
		assertTrue(a instanceof ThreadWorkManager);
		// Two getBean calls are expected to give different WorkManager objects but the same
		// LockPool, one created per call and the other shared.
		assertNotSame(a, f.getBean(WorkManager.class));
		assertSame(f.getBean(LockPool.class), f.getBean(LockPool.class));
	}

	@Test
	public void version2BeansAndImport() {
		Factory f = SystemConfigFactory.getSystemFactory("test.v2");
		assertEquals("world", f.getString("text"));
		// getBeanList is expected to keep the file order: ThreadWorkManager first, then
		// PoolWorkManager.
		List<WorkManager> list = f.getBeanList(WorkManager.class);
		assertEquals(2, list.size());
		assertTrue(list.get(0) instanceof ThreadWorkManager);
		assertTrue(list.get(1) instanceof PoolWorkManager);
		assertNotSame(f.getBean(WorkManager.class), f.getBean(WorkManager.class));
		assertSame(f.getBean(LockPool.class), f.getBean(LockPool.class));
		// a bean of an unknown type is skipped
		assertNull(f.getBean(Configurable.class));
		assertNull(f.getBean(Configurable.class, true));
		// test.imported is defined in the imported file, so a value here shows that the import was
		// followed.
		assertEquals(1, SystemConfigFactory.getSystemFactory("test.imported").getInteger("value"));
		// the default configuration imported by the test system configuration
		assertTrue(WorkManager.getInstance() instanceof ThreadWorkManager);
	}

	@Test
	public void nestedConfigs() {
		Factory child = SystemConfigFactory.getSystemFactory("test.v1").getItemFactory("child");
		assertEquals(1, child.getInteger("depth"));
		assertEquals(2, child.getItemFactory("grandchild").getInteger("depth"));
		// The varargs lookup is expected to walk the same path as chained getItemFactory calls,
		// and a missing link anywhere gives null rather than an exception.
		assertEquals(2, SystemConfigFactory.getItemFactory("test.v1", "child", "grandchild")
				.getInteger("depth"));
		assertNull(SystemConfigFactory.getItemFactory("test.v1", "nothing", "grandchild"));
	}

	@Test
	public void reloadPicksUpChangedValue() throws Exception {
		// Edits the resource in place, which needs the classpath entry to be a directory, since
		// new File cannot take a URI inside a jar; the finally block restores the text so later
		// tests see value 1.
		File file = new File(SystemConfigFactoryTest.class.getResource("/test-v2-import.xml").toURI());
		String original = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		try {
			Files.write(file.toPath(), original.replace("value=\"1\"", "value=\"2\"")
					.getBytes(StandardCharsets.UTF_8));
			// reload rereads the files, so the lookup after it must see 2 rather than the earlier
			// 1.
			SystemConfigFactory.reload();
			assertEquals(2, SystemConfigFactory.getSystemFactory("test.imported").getInteger("value"));
		} finally {
			Files.write(file.toPath(), original.getBytes(StandardCharsets.UTF_8));
			SystemConfigFactory.reload();
		}
		assertEquals(1, SystemConfigFactory.getSystemFactory("test.imported").getInteger("value"));
	}

	@Test
	public void unknownVersionLoadsNothing() {
		// The appender on the root logger captures the warning the loader writes, and it is
		// removed in finally so it does not leak into other tests.
		CapturingAppender log = CapturingAppender.attach(Logger.getRootLogger());
		try {
			XmlResourceLoader loader = new XmlResourceLoader("/test-bad-version.xml");
			// Version 3.0 loads no resource for test.bad, and only the log line tells why.
			assertNull(loader.getResource("test.bad"));
			assertTrue(log.contains("version[3.0] invalid"));
		} finally {
			Logger.getRootLogger().removeAppender(log);
		}
	}

	@Test
	public void propertyResource() {
		PropertyResource r = new PropertyResource("/test.properties");
		assertEquals("jdbc:x=y", r.getString("url"));
		assertEquals("plain", r.getString("name"));
		// getKeyArray is expected in file order, url before name, an order a plain
		// java.util.Properties, being a Hashtable, would not promise.
		assertEquals(Arrays.asList("url", "name"), Arrays.asList(r.getKeyArray()));
	}
}
