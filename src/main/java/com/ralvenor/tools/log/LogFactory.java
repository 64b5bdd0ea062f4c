package com.ralvenor.tools.log;

import com.ralvenor.common.AccessController;
import com.ralvenor.util.ClassUtil;
import com.ralvenor.util.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：日志的创建工厂<br>
 * 功能：获得日志对象<br>
 * 用法：调用getLog(String)方法获得日志<br>
 */
public class LogFactory {
	/**
	 * Logs are cached by name, so repeated calls with one name return the same instance. The map is
	 * synchronized because the first lookup in getLog runs outside the lock that guards the put.
	 */
	private static final Map<String, Log> logMap = Collections.synchronizedMap(new HashMap<String, Log>(2));

	private LogFactory() {

	}

	/**
	 * 描述 ：获得一个日志对象<br> 
	 * @param name 日志名称
	 * @return 日志对象
	 */
	public static Log getLog(String name) {
		AccessController security = AccessController.useSystemDefaultController();
		security.checkAccess(LogFactory.class);

		Log log = logMap.get(name);
		if (log == null) {
			synchronized (Log.class) {
				log = logMap.get(name);
				if (log == null) {
					// The implementation class name is read from the controller attribute keyed by
					// the Log interface name. If that attribute is empty, log4j is used, built
					// with the log name as its only String argument.
					String logClassName = security.getAttribute(Log.class.getName());
					if(StringUtils.isEmpty(logClassName))
						logClassName = Log4jLogImpl.class.getName();
					
					log = (Log)ClassUtil.forName(logClassName, new Class[]{String.class}, name);
					logMap.put(name, log);
				}
			}
		}
		return log;
	}
	
	/**
	 * 描述：获得日志对象
	 * 
	 * @return com.ralvenor.tools.log.Log
	 */
	public static Log getLog() {
		return appLog;
	}

	/**
	 * 描述：获得服务的日志对象
	 * 
	 * @return com.ralvenor.tools.log.Log
	 */
	public static Log getServerLog() {
		return serverLog;
	}
	
	/**
	 * These must stay below logMap, because static fields initialise in order and getLog reads the
	 * map.
	 */
	private static final Log serverLog = getLog("SERVER");
	private static final Log appLog = getLog("ROOT");
}
