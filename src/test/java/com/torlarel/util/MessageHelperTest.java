/*
 * Round-trips messages between MessageHelper and MessageHeaderHelper and pins the header layout.
 * The connector tests also use fullMessage and assertSameMessage to send a message with every
 * header field set and to compare the reply.
 */
package com.torlarel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torlarel.EsbSettings;
import com.torlarel.model.DefaultServiceMessage;
import com.torlarel.model.MessageHeaderField;
import com.torlarel.model.ServiceMessage;

import org.junit.Test;

public class MessageHelperTest {

	/**
	 * Each value must fit its field width, so that nothing is cut and the round trip returns every
	 * value unchanged.
	 */
	public static DefaultServiceMessage fullMessage() {
		DefaultServiceMessage message = new DefaultServiceMessage();
		message.setVersion("03");
		message.setMessageId("0000000000001234");
		message.setSenderId("SENDER01");
		message.setServiceCode("SVC0001");
		message.setMessageNo("NO42");
		message.setSendDate("20261217");
		message.setReplyMode("1");
		message.setMessageType("2");
		message.setEsbId("ESB01");
		message.setEsbSn("0000000000000077");
		message.setVisitorId("VIS01");
		message.setVisitorSn("0000000000000088");
		message.setProviderId("PROV01");
		message.setProviderSn("0000000000000099");
		message.setSrcSenderId("SRC01");
		message.setSrcVisitorSn(123456789L);
		message.setSendTime(213005L);
		message.setProcstatus("0");
		message.setGroupId("0000000000005");
		message.setGroupCount(3);
		message.setGroupIndex(2);
		message.setContent("<body>内容 content</body>");
		return message;
	}

	/**
	 * Compares every field except reserve through the same reflected getters the writer uses, then
	 * the content; reflection failures become assertion errors.
	 */
	public static void assertSameMessage(ServiceMessage expected, ServiceMessage actual) {
		for (MessageHeaderField field : MessageHeaderField.values()) {
			if (field != MessageHeaderField.MSG_HEADER_RESERVE) {
				try {
					assertEquals(field.getCode(), MessageHelper.getter(field).invoke(expected),
							MessageHelper.getter(field).invoke(actual));
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
			}
		}
		assertEquals(expected.getContent(), actual.getContent());
	}

	@Test
	public void writtenMessageReadsBackWithEveryHeaderField() {
		DefaultServiceMessage message = fullMessage();
		String text = MessageHelper.generateServiceMessage(message, "UTF-8");

		// The header is 222 characters long, and the provider id sits at 112-121, padded to 10.
		assertEquals(222, MessageHeaderField.getHeaderLength());
		assertEquals("<body>内容 content</body>", text.substring(222));
		assertEquals("PROV01    ", text.substring(112, 122));
		assertSameMessage(message, MessageHeaderHelper.toServiceMessage(text));
	}

	@Test
	public void fieldsArePaddedByTypeAndUnsetValuesAreAllPadding() throws Exception {
		// With tcp.charSet set to GBK, generateTcpServiceMessage decodes the GBK byte content back
		// to its two characters, 224 in all.
		EsbSettings.write("tcp.charSet", "GBK");
		DefaultServiceMessage message = new DefaultServiceMessage();
		message.setMessageId("42");
		message.setServiceCode("SVC");
		message.setContent("字节".getBytes("GBK"));
		String text = MessageHelper.generateTcpServiceMessage(message);

		assertEquals(222 + 2, text.length());
		// Version 03 comes from DefaultServiceMessage, the message id is zero-filled to 16, the
		// unset sender id is 8 spaces and the service code is space-filled to 12, making 38
		// characters.
		assertEquals("03" + "0000000000000042" + "        " + "SVC         ", text.substring(0, 38));
		assertEquals("字节", text.substring(222));

		ServiceMessage read = MessageHeaderHelper.toServiceMessage(text);
		// Read back, an all-blank text field is null and an all-blank long is 0.
		assertNull(read.getSenderId());
		assertEquals("SVC", read.getServiceCode());
		assertEquals(0L, read.getSendTime());
	}

	@Test
	public void textShorterThanTheHeaderGivesNull() {
		assertNull(MessageHeaderHelper.toServiceMessage(null));
		// Null, and an 8-character text shorter than the 222-character header, both give null.
		assertNull(MessageHeaderHelper.toServiceMessage("03000000"));
	}
}
