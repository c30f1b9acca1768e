/*
 * Checks that a key written to the home file reads back, other keys come from the sample file, an
 * absent key gives null, and a deleted file gives null on the next read.
 */
package com.torlarel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torlarel.EsbSettings;

import java.io.File;

import org.junit.Test;

public class ParameterHelperTest {

	@Test
	public void readsEsbPropertiesInTheHomeDirectory() throws Exception {
		EsbSettings.write("tcp.port", "4321");
		assertEquals("4321", ParameterHelper.getPropVaule("tcp.port"));
		assertEquals("http://127.0.0.1:18080/esb", ParameterHelper.getPropVaule("http.url"));
		assertNull(ParameterHelper.getPropVaule("no.such.key"));

		new File(EsbSettings.home(), "esb.properties").delete();
		assertNull(ParameterHelper.getPropVaule("tcp.port"));
	}
}
