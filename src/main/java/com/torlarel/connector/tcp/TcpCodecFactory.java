/*
 * Hands MINA one TcpEncoder and one TcpDecoder built for the given charset; the session argument
 * is ignored, so every session using this factory shares the same two instances.
 */
package com.torlarel.connector.tcp;

import java.nio.charset.Charset;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * Frames each message as its byte length in 8 digits followed by the bytes.
 */
public class TcpCodecFactory implements ProtocolCodecFactory {

	private final TcpEncoder encoder;
	private final TcpDecoder decoder;

	/**
	 * Both codecs use this charset to turn message text into bytes and back.
	 */
	public TcpCodecFactory(Charset charset) {
		encoder = new TcpEncoder(charset);
		decoder = new TcpDecoder(charset);
	}

	@Override
	public ProtocolEncoder getEncoder(IoSession session) {
		return encoder;
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) {
		return decoder;
	}
}
