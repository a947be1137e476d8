// Stand-in for the host framework's log, which cannot be had: it hands on to slf4j.
package com.tellelio.core.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs by module; level 0 debug, 1 info, 2 warn, 3 error.
 */
public final class Trace {

	private Trace() {
	}

	public static void log(String module, int level, String msg, Object... args) {
		Logger logger = LoggerFactory.getLogger(module);
		if (level <= 0) {
			logger.debug(msg, args);
		} else if (level == 1) {
			logger.info(msg, args);
		} else if (level == 2) {
			logger.warn(msg, args);
		} else {
			logger.error(msg, args);
		}
	}

	public static void logDebug(String module, String msg, Object[] args) {
		log(module, 0, msg, args);
	}
}
