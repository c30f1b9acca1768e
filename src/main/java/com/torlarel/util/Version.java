/*
 * Holds a single constant string naming this library's build release.
 */
package com.torlarel.util;

public class Version {
	
	public static final String VERSION_INFO="v0.987-beta-201906010";
	

}
