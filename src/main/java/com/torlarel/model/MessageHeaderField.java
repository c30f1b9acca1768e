/*
 * Defines the fixed-width message header as a set of constants, each carrying a field code, a
 * length, a type letter ('n' number, 'x' text, 'd' date) and an attribute letter ('M' mandatory,
 * 'O' optional). The predicates decode those letters, and getHeaderLength adds every constant's
 * length to give the total header size.
 */
package com.torlarel.model;

public enum MessageHeaderField implements BaseHeaderField {
	MSG_HEADER_VERSION("version", 2, 'n', 'M'),
	MSG_HEADER_MESSAGEID("messageId", 16, 'n', 'M'),
	MSG_HEADER_SENDERID("senderId", 8, 'x', 'M'),
	MSG_HEADER_SERVICECODE("serviceCode", 12, 'x', 'M'),
	MSG_HEADER_MESSAGENO("messageNo", 12, 'x', 'M'),
	MSG_HEADER_SENDDATE("sendDate", 8, 'd', 'M'),
	MSG_HEADER_REPLYMODE("replyMode", 1, 'x', 'O'),
	MSG_HEADER_MESSAGETYPE("messageType", 1, 'x', 'O'),
	MSG_HEADER_ESBID("esbId", 10, 'x', 'O'),
	MSG_HEADER_ESBSN("esbSn", 16, 'n', 'O'),
	MSG_HEADER_VISITORID("visitorId", 10, 'x', 'M'),
	MSG_HEADER_VISITORSN("visitorSn", 16, 'n', 'M'),
	MSG_HEADER_PROVIDERID("provideId", 10, 'x', 'O'),
	MSG_HEADER_PROVIDERSN("providerSn", 16, 'n', 'O'),
	MSG_HEADER_SRCSENDERID("srcSenderId",8,'x', 'M'),
	MSG_HEADER_SRCVISITORSN("srcVisitorSn",16,'n', 'M'),
	MSG_HEADER_SENDTIME("sendTime",6,'n', 'M'),
	MSG_HEADER_PROC_STATUS("procstatus", 1, 'x', 'O'),
	MSG_HEADER_GROUPID("groupId", 13, 'n', 'O'),
	MSG_HEADER_GROUPCOUNT("groupCount", 4, 'n', 'O'),
	MSG_HEADER_GROUPINDEX("groupIndex", 4, 'n', 'O'),
	/**
	 * Like every constant, the reserve length counts toward getHeaderLength, so adding, removing
	 * or resizing any constant changes the header size.
	 */
	MSG_HEADER_RESERVE("reserve", 32, 'x', 'O');

	private String code;
	private int length;
	private char type;
	private char attribute;

	private MessageHeaderField(String code, int length, char type, char attr) {
		this.code = code;
		this.length = length;
		this.type = type;
		this.attribute = attr;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public int getLength() {
		return length;
	}

	@Override
	public char getType() {
		return type;
	}

	@Override
	public char getAttribute() {
		return attribute;
	}

	@Override
	public boolean isNmmber() {
		// Each constant holds one type letter, so at most one of isNmmber, isText and isDate is
		// true; for every constant shown, exactly one is.
		return this.type == 'n';
	}

	@Override
	public boolean isText() {
		return this.type == 'x';
	}

	@Override
	public boolean isDate() {
		return this.type == 'd';
	}

	@Override
	public boolean isOption() {
		return this.attribute == 'O';
	}

	@Override
	public boolean isMust() {
		return this.attribute == 'M';
	}

	/**
	 * 计算报文头长度
	 */
	public static int getHeaderLength() {
		// Recomputed on each call. With the shown constants the sum is
		// 2+16+8+12+12+8+1+1+10+16+10+16+10+16+8+16+6+1+13+4+4+32 = 222.
		int length = 0;
		for (MessageHeaderField h : MessageHeaderField.values()) {
			length += h.getLength();
		}
		return length;
	}
}
