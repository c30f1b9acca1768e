/*
 * Parses header-plus-content text into a DefaultServiceMessage. It walks MessageHeaderField in
 * declaration order, slices each fixed-width field, and hands the slice to the ServiceMessage
 * setter that pairs with MessageHelper's getter for that field. The remainder after the header
 * becomes the content.
 */
package com.torlarel.util;

import com.torlarel.model.DefaultServiceMessage;
import com.torlarel.model.MessageHeaderField;
import com.torlarel.model.ServiceMessage;

import java.lang.reflect.Method;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads the text that MessageHelper writes back into a ServiceMessage.
 */
public class MessageHeaderHelper {
	private static Log log = LogFactory.getLog(MessageHeaderHelper.class);

	public static ServiceMessage toServiceMessage(String text) {
		int headerLength = MessageHeaderField.getHeaderLength();
		if (text == null || text.length() < headerLength) {
			log.error("Message is shorter than the header: " + text);
			return null;
		}
		ServiceMessage message = new DefaultServiceMessage();
		int offset = 0;
		for (MessageHeaderField field : MessageHeaderField.values()) {
			// Blank fields become null; the offset moves on before the getter check, so the
			// reserve field's width is still skipped.
			String value = StringUtils.trimToNull(text.substring(offset, offset + field.getLength()));
			offset += field.getLength();
			Method getter = MessageHelper.getter(field);
			if (getter == null) {
				continue;
			}
			Class<?> type = getter.getReturnType();
			try {
				// The setter name swaps out the getter's get prefix, and its parameter type must
				// equal the getter's return type.
				Method setter = ServiceMessage.class.getMethod(
						"set" + getter.getName().substring(3), type);
				// Primitive numbers read 0 when blank; a non-numeric slice throws here, and the
				// whole parse then returns null.
				if (type == long.class) {
					setter.invoke(message, value == null ? 0L : Long.parseLong(value));
				} else if (type == int.class) {
					setter.invoke(message, value == null ? 0 : Integer.parseInt(value));
				} else {
					setter.invoke(message, value);
				}
			} catch (Exception e) {
				log.error("Read header field " + field.getCode() + " failed! value:" + value, e);
				return null;
			}
		}
		message.setContent(text.substring(headerLength));
		return message;
	}
}
