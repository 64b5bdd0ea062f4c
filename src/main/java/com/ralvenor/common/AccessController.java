/*
 * Hands out one controller per scope name, cached in a shared concurrent map, and every scope gets
 * a default controller that reads attributes from the META-INF.sdk resource bundle. The base class
 * itself allows every class and returns no attributes.
 */
package com.ralvenor.common;

import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * 说明: 获取系统资源的访问控制者
 * </p>
 */
public class AccessController {

	private static final Map<String, AccessController> controllerMap	= new ConcurrentHashMap<String, AccessController>();


	private static class DefaultAccessController extends
			AccessController {
		private ResourceBundle													attrs;

		private DefaultAccessController() {
			try {
				// If the bundle cannot be loaded, attrs stays null and getAttribute then returns
				// null for every name.
				attrs = ResourceBundle.getBundle("META-INF.sdk");
			} catch (Throwable e) {
			}
		}

		public void checkAccess(Class vClass) {

		}

		public String getAttribute(String name) {
			try {
				return this.attrs.getString(name);
			} catch (Exception e) {

			}
			return null;
		}
	}

	protected AccessController() {

	}

	public void checkAccess(Class vClass) {
	}

	public String getAttribute(String name) {
		return null;
	}

	public static AccessController useSystemDefaultController() {

		return AccessController.useAccessController("default");
	}


	public static AccessController useAccessController(String scope) {
		AccessController security = AccessController.controllerMap
				.get(scope);
		// DCL
		if (security == null) {
			// Re-reading under the map lock stops two threads from creating two controllers for
			// the same new scope.
			synchronized (AccessController.controllerMap) {
				security = AccessController.controllerMap
						.get(scope);
				if (security == null) {
					security = new DefaultAccessController();
					AccessController.controllerMap.put(scope, security);
				}
			}
		}
		return security;
	}

}
