/*
 * Encodes any message as its toString text in the configured charset, prefixed by the body's byte
 * count as zero-padded ASCII digits of width TcpDecoder.TCP_MESSAGE_LENGTH, all in one buffer sent
 * as a single write.
 */
package com.torlarel.connector.tcp;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class TcpEncoder extends ProtocolEncoderAdapter {

	private final Charset charset;

	public TcpEncoder(Charset charset) {
		this.charset = charset;
	}

	@Override
	public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
		byte[] body = message.toString().getBytes(charset);
		// The count is of encoded bytes, not characters: in UTF-8 "héllo!" is 7 bytes, giving
		// 00000007.
		String length = String.format("%0" + TcpDecoder.TCP_MESSAGE_LENGTH + "d", body.length);
		IoBuffer buffer = IoBuffer.allocate(TcpDecoder.TCP_MESSAGE_LENGTH + body.length);
		buffer.put(length.getBytes(StandardCharsets.US_ASCII));
		buffer.put(body);
		buffer.flip();
		out.write(buffer);
	}
}
