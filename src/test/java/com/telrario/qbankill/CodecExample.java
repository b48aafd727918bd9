/*
 * Frames two packets with the package tail, joins them into one message body, encodes that into a
 * single buffer and decodes the buffer back into separate messages, printing each type and body.
 * It then prints a date moved forward by two days using Misc. The ProtocolCodecSession collects
 * encoder and decoder output in queues, so each side's result is read from its queue.
 */
package com.telrario.qbankill;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.telrario.qbankill.util.Misc;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The packet codec as a caller uses it: two packets framed with OSSConst's builders go out through
 * ByteArrayEncoder and come back through ByteArrayDecoder. Run: mvn -q test -Dtest=CodecExample
 */
@RunWith(RobolectricTestRunner.class)
public class CodecExample {

    @Test
    public void run() throws Exception {
        // Each packet gets the tail appended, because the decoder expects framed input.
        byte[] tail = OSSConst.packageTail.getBytes();
        byte[] get = OSSConst.byteMerger(OSSConst.buildGetFileMessage("media/song1"), tail);
        byte[] delete = OSSConst.byteMerger(OSSConst.buildDeleteMediaInfoMessage("media/old"), tail);

        ProtocolCodecSession session = new ProtocolCodecSession();
        SocketMessage outgoing = new SocketMessage();
        outgoing.setBody(OSSConst.byteMerger(get, delete));
        new ByteArrayEncoder(UTF_8).encode(session, outgoing, session.getEncoderOutput());
        // The encoder writes the message as one IoBuffer, taken from the encoder queue and passed
        // straight to the decoder.
        IoBuffer wire = (IoBuffer) session.getEncoderOutputQueue().poll();

        new ByteArrayDecoder(UTF_8).decode(session, wire, session.getDecoderOutput());
        for (Object decoded : session.getDecoderOutputQueue()) {
            SocketMessage message = (SocketMessage) decoded;
            System.out.println("packet type " + message.getType() + ": " + new String(message.getBody(), UTF_8));
        }
        System.out.println("2024-02-28 23:05:09 plus 2 days: " + Misc.getAddOneDayByDate("2024-02-28 23:05:09", 2));
    }
}
