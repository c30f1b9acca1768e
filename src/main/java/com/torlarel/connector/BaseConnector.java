/*
 * Abstract class whose only member is a private static commons-logging logger.
 */
package com.torlarel.connector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BaseConnector {
	private static Log log = LogFactory.getLog(BaseConnector.class);
}
