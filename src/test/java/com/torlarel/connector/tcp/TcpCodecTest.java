/*
 * Drives TcpCodecFactory's encoder and decoder directly through MINA's ProtocolCodecSession, which
 * collects their output in queues. The tests check the frame layout and that the decoder splits
 * and joins frames across buffer boundaries. JUnit builds a new instance per test, so each test
 * gets a fresh session.
 */
package com.torlarel.connector.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.Charset;
import java.util.Queue;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.junit.Test;

public class TcpCodecTest {

	private final TcpCodecFactory factory = new TcpCodecFactory(Charset.forName("UTF-8"));
	private final ProtocolCodecSession session = new ProtocolCodecSession();

	private byte[] encode(String message) throws Exception {
		ProtocolEncoder encoder = factory.getEncoder(session);
		encoder.encode(session, message, session.getEncoderOutput());
		// The encoder writes one buffer per message, and its remaining bytes are the whole frame.
		IoBuffer buffer = (IoBuffer) session.getEncoderOutputQueue().poll();
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		return bytes;
	}

	private void decode(byte[] bytes, int from, int to) throws Exception {
		ProtocolDecoder decoder = factory.getDecoder(session);
		decoder.decode(session, IoBuffer.wrap(bytes, from, to - from), session.getDecoderOutput());
	}

	@Test
	public void encoderWritesByteLengthThenBody() throws Exception {
		// "héllo!" is seven UTF-8 bytes, since é takes two, so the prefix reads 00000007.
		assertEquals("00000007héllo!", new String(encode("héllo!"), "UTF-8"));
	}

	@Test
	public void decoderReadsTwoMessagesFromOneBuffer() throws Exception {
		byte[] first = encode("first 报文");
		byte[] second = encode("second");
		byte[] both = new byte[first.length + second.length];
		System.arraycopy(first, 0, both, 0, first.length);
		System.arraycopy(second, 0, both, first.length, second.length);

		decode(both, 0, both.length);

		Queue<Object> out = session.getDecoderOutputQueue();
		assertEquals("first 报文", out.poll());
		assertEquals("second", out.poll());
		assertTrue(out.isEmpty());
	}

	@Test
	public void decoderJoinsMessageSplitAcrossReads() throws Exception {
		byte[] bytes = encode("split across two reads");

		// The 22-byte text makes a 30-byte frame: bytes 0-4 are part of the length, 5-14 finish it
		// and carry 7 body bytes, and only the last read completes the message.
		decode(bytes, 0, 5);
		assertTrue(session.getDecoderOutputQueue().isEmpty());
		decode(bytes, 5, 15);
		assertTrue(session.getDecoderOutputQueue().isEmpty());
		decode(bytes, 15, bytes.length);

		assertEquals("split across two reads", session.getDecoderOutputQueue().poll());
	}
}
