/*
 * Builds the wire text of a ServiceMessage. Each MessageHeaderField, in declaration order, is read
 * through its reflected getter and padded or cut to its width, and the content follows the header.
 * MessageHeaderHelper uses the same getter mapping to reverse this.
 */
package com.torlarel.util;

import com.torlarel.model.MessageHeaderField;
import com.torlarel.model.ServiceMessage;

import java.lang.reflect.Method;
import java.nio.charset.Charset;

import org.apache.commons.lang.StringUtils;

/**
 * Writes a ServiceMessage as the fixed-width header described by MessageHeaderField, followed by
 * the content.
 */
public class MessageHelper {

	public static String generateServiceMessage(ServiceMessage message, String charSet) {
		StringBuilder text = new StringBuilder(MessageHeaderField.getHeaderLength());
		for (MessageHeaderField field : MessageHeaderField.values()) {
			Method getter = getter(field);
			Object value = null;
			if (getter != null) {
				try {
					value = getter.invoke(message);
				} catch (Exception e) {
					throw new IllegalStateException("Read " + getter.getName() + " failed", e);
				}
			}
			// Unset values still take their full width as padding, and so does the reserve field.
			text.append(format(field, value == null ? "" : value.toString()));
		}
		Object content = message.getContent();
		// Byte content is decoded with charSet; any other non-null content is appended through
		// toString, and null content adds nothing.
		if (content instanceof byte[]) {
			text.append(new String((byte[]) content, Charset.forName(charSet)));
		} else if (content != null) {
			text.append(content);
		}
		return text.toString();
	}

	public static String generateTcpServiceMessage(ServiceMessage message) {
		return generateServiceMessage(message, ParameterHelper.getPropVaule("tcp.charSet"));
	}

	private static String format(MessageHeaderField field, String value) {
		int length = field.getLength();
		// Numbers are zero-filled on the left and keep their rightmost digits, so 42 in width 16
		// becomes 0000000000000042; text is space-filled on the right and keeps its leftmost
		// characters.
		if (field.isNmmber()) {
			return StringUtils.right(StringUtils.leftPad(value, length, '0'), length);
		}
		return StringUtils.left(StringUtils.rightPad(value, length), length);
	}

	/**
	 * The ServiceMessage getter of the property that a header field carries, or null for reserve.
	 */
	static Method getter(MessageHeaderField field) {
		if (field == MessageHeaderField.MSG_HEADER_RESERVE) {
			return null;
		}
		// Except for the provider id, the field code serves as the property name, so code x looks
		// up getX; a missing getter throws IllegalStateException.
		String property = field == MessageHeaderField.MSG_HEADER_PROVIDERID ? "providerId" : field.getCode();
		try {
			return ServiceMessage.class.getMethod("get" + StringUtils.capitalize(property));
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException("No property for header field " + field.getCode(), e);
		}
	}
}
