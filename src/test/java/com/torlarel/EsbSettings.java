package com.torlarel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Writes esb.properties into the test home (target/home): the sample at the repo root with the
 * given key/value pairs over it.
 */
public class EsbSettings {

	public static File home() {
		File home = new File(System.getProperty("user.home"));
		home.mkdirs();
		return home;
	}

	public static void write(String... keyValues) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(new File(System.getProperty("basedir", ".."), "esb.properties"))) {
			properties.load(in);
		}
		for (int i = 0; i < keyValues.length; i += 2) {
			properties.setProperty(keyValues[i], keyValues[i + 1]);
		}
		try (OutputStream out = new FileOutputStream(new File(home(), "esb.properties"))) {
			properties.store(out, null);
		}
	}
}
