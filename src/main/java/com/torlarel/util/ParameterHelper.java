/*
 * Looks up one key in the properties file in the user's home directory, reloading the file on each
 * call so that edits apply at once.
 */
package com.torlarel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads esb.properties in the user's home directory on every call.
 */
public class ParameterHelper {
	private static Log log = LogFactory.getLog(ParameterHelper.class);

	public static String getPropVaule(String key) {
		File file = new File(System.getProperty("user.home"), "esb.properties");
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (IOException e) {
			// A missing or unreadable file is logged and gives null, the same result as an absent
			// key.
			log.error("Read " + file + " failed! " + e);
			return null;
		}
		return properties.getProperty(key);
	}
}
