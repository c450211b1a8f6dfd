/*
 * Forwards plain-string messages at info, debug, warn or error level to the log4j Logger that the
 * host factory returns for a class. The private constructor leaves newInstance as the only way to
 * build one, so each wrapper is tied to one class's logger.
 */
package com.vmware.adapter.util;

import com.vmware.vrops.logging.AdapterLoggerFactory;

import org.apache.logging.log4j.Logger;

/**
 * Wraps the logger that the host's logger factory gives for a class
 */
public class LoggerUtils {

	private final Logger logger;

	private LoggerUtils(Logger logger) {
		this.logger = logger;
	}

	public static LoggerUtils newInstance(AdapterLoggerFactory loggerFactory, Class<?> type) {
		return new LoggerUtils(loggerFactory.getLogger(type));
	}

	public void info(String message) {
		logger.info(message);
	}

	public void debug(String message) {
		logger.debug(message);
	}

	public void warn(String message) {
		logger.warn(message);
	}

	public void error(String message) {
		logger.error(message);
	}
}
