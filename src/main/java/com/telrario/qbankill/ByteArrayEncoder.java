/*
 * Encodes a SocketMessage by writing only its body bytes to the session. No header, type byte,
 * length or tail is added here.
 */
package com.telrario.qbankill;

import android.util.Log;

import java.nio.ByteOrder;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * 将消息体原样写出
 */
public class ByteArrayEncoder extends ProtocolEncoderAdapter {
	private final Charset charset;

	public ByteArrayEncoder(Charset charset) {
		this.charset = charset;
	}
	@Override
	public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
		Log.i("recordvoice","直接将数据发出去 : " + message.toString());
		// Any other message type throws ClassCastException.
		SocketMessage socketMessage = (SocketMessage) message;
		// Auto-expand lets bodies longer than 100 bytes grow the buffer.
		IoBuffer buff = IoBuffer.allocate(100).setAutoExpand(true);
		buff.order(ByteOrder.BIG_ENDIAN);
		buff.put(socketMessage.getBody());
		// Flip limits the buffer to the bytes just written before it is handed on.
		buff.flip();
		out.write(buff);
	}
}
