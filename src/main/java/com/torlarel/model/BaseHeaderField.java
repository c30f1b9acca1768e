/*
 * Describes one fixed-width header field: its code, length, type letter and mandatory-or-optional
 * attribute.
 */
package com.torlarel.model;

public interface BaseHeaderField {

	public String getCode();

	public int getLength();

	public char getType();

	public char getAttribute();

	public boolean isNmmber();

	public boolean isText();

	public boolean isDate();

	public boolean isOption();

	public boolean isMust();

}
