/*
 * Splits an incoming byte stream into text messages, each framed by an 8-byte header whose trimmed
 * text is the body length. Bytes are copied one at a time into a per-session Context stored as a
 * session attribute, so a frame split across several reads is finished on a later call. dispose
 * removes that attribute.
 */
package com.torlarel.connector.tcp;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.AttributeKey;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class TcpDecoder extends CumulativeProtocolDecoder  {

	private Log log = LogFactory.getLog(this.getClass());
	private final Charset charset;

	/**
	 * Key under which each session's Context is stored, which keeps the framing state per session
	 * rather than shared.
	 */
	private final AttributeKey CONTEXT = new AttributeKey(getClass(), "context");

	/**
	 * Header length in bytes; the header is decoded with the session charset and parsed as a
	 * decimal number.
	 */
	public static final int TCP_MESSAGE_LENGTH = 8;
	
	

	public TcpDecoder(Charset charset) {
		this.charset = charset;
	}

	@Override
	protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput output) throws Exception {
		Context context = getContext(session);
		IoBuffer buffer = context.getBuf();
		CharsetDecoder cd = charset.newDecoder();
		String message = "";
		
		// each message starts with an 8-byte text header holding the body length
		while (in.hasRemaining()) {
			byte b = in.get();
			buffer.put(b);
			context.addIndex();
			context.addMatchCount();
			// When the eighth byte arrives, the header is parsed and the buffer is cleared, so
			// from then on it holds only body bytes.
			if(context.getIndex()==TCP_MESSAGE_LENGTH){
				buffer.flip();
				context.setMessageLength(buffer, cd);
				buffer.clear();
				continue;
			}
			if(context.getIndex()>TCP_MESSAGE_LENGTH){
				// matchCount minus the header length is the number of body bytes seen. For
				// example, with a header of 12 the frame completes at byte 20, its 12 body bytes
				// are written out, and the context resets for the next frame.
				if(context.getMatchCount()-TCP_MESSAGE_LENGTH==context.getMessageLength()){
					buffer.flip();
					message = buffer.getString(context.getMessageLength(), cd);
					output.write(message);
					context.clearContext();
				}
			}
		}

		// Every byte of in has been moved into the context, so false asks for more data and leaves
		// no leftover bytes for the cumulative decoder to keep.
		return false;
	}
	
	/**
     * {@inheritDoc}
     */
    @Override
    public void dispose(IoSession session) throws Exception {
    	Context ctx = (Context) session.getAttribute(CONTEXT);
        if (ctx != null) {
            session.removeAttribute(CONTEXT);
        }
    }
    
    public Context getContext(IoSession session) {
        Context ctx = (Context) session.getAttribute(CONTEXT);

        if (ctx == null) {
            ctx = new Context();
            session.setAttribute(CONTEXT, ctx);
        }

        return ctx;
    }
    
	private class Context{
		/**
		 * Both counters rise on every byte and are reset together, so they always hold the same
		 * value.
		 */
		int matchCount = 0;
		int index = 0;
		int messageLength = 0;
		private IoBuffer buf;
		
		public Context() {
			// Starts at 100 bytes and grows as needed, so longer bodies are still held whole.
			buf = IoBuffer.allocate(100).setAutoExpand(true);
		}
		
		public IoBuffer getBuf() {
			return buf;
		}

		public int getMessageLength() {
			return messageLength;
		}
		
		public void setMessageLength(IoBuffer buffer,CharsetDecoder cd) throws CharacterCodingException {
			String messageStrLength = buffer.getString(TCP_MESSAGE_LENGTH, cd);
			try {
				// Trimming lets a space-padded header such as "     345" give 345; a header that
				// does not parse is logged and messageLength is left unchanged.
				this.messageLength = Integer.parseInt(messageStrLength.trim());
			} catch (Exception e) {
				log.error("Convert message length failed! messageStrLength:"+messageStrLength,e);
				
			}
		}
		
		public int getIndex() {
			return index;
		}
		
		public void addIndex(){
			index++;
		}
		
		public int getMatchCount() {
			return matchCount;
		}
		
		public void addMatchCount(){
			matchCount++;
		}
		
		/**
		 * Runs after each full frame so that the next byte starts a new header.
		 */
		public void clearContext(){
			index = 0;
			matchCount = 0;
			messageLength = 0;
			buf.clear();
		}
	}

}
