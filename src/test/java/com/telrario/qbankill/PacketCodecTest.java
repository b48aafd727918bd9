/*
 * Tests ByteArrayDecoder and ByteArrayEncoder on one ProtocolCodecSession, reading their output
 * from its queues. Frames are packets from OSSConst's builders followed by the package tail. The
 * decoder must split several frames out of one buffer and, on the fragmenting transport set in the
 * constructor, hold back a partial frame until a later read completes it.
 */
package com.telrario.qbankill;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Queue;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.core.session.IoSessionConfig;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {

    /**
     * JUnit builds a new instance for each test, so every test gets its own session and decoder
     * and a partial frame never carries over.
     */
    private final ProtocolCodecSession session = new ProtocolCodecSession();
    private final ByteArrayDecoder decoder = new ByteArrayDecoder(UTF_8);

    /**
     * The fourth constructor argument marks the transport as fragmenting, which makes the decoder
     * keep leftover bytes in the session between calls.
     */
    public PacketCodecTest() {
        // A TCP session fragments: the decoder then keeps a partial frame until the rest arrives.
        session.setTransportMetadata(new DefaultTransportMetadata("test", "tcp", false, true,
                SocketAddress.class, IoSessionConfig.class, Object.class));
    }

    private static byte[] frame(byte[] packet) {
        return OSSConst.byteMerger(packet, OSSConst.packageTail.getBytes());
    }

    private void read(byte[] bytes) throws Exception {
        decoder.decode(session, IoBuffer.wrap(bytes), session.getDecoderOutput());
    }

    private static void assertMessage(Object decoded, byte type, String body) {
        SocketMessage message = (SocketMessage) decoded;
        assertEquals(type, message.getType());
        assertEquals(body, new String(message.getBody(), UTF_8));
    }

    @Test
    public void decodesTwoPacketsArrivingInOneBuffer() throws Exception {
        read(OSSConst.byteMerger(frame(OSSConst.buildGetFileMessage("media/a")),
                frame(OSSConst.buildDeleteMediaInfoMessage("media/bb"))));
        Queue<Object> out = session.getDecoderOutputQueue();
        // Both frames come from one read, so the decoder has to keep going until the buffer is
        // used up instead of stopping after the first message.
        assertEquals(2, out.size());
        assertMessage(out.poll(), OSSConst.PACEAGE_TYPE_CLIENT_REQUEST_GET_FILE, "media/a");
        assertMessage(out.poll(), OSSConst.PACEAGE_TYPE_CLIENT_REQUEST_DELETE_FILE, "media/bb");
    }

    @Test
    public void waitsForAPacketSplitAcrossTwoReads() throws Exception {
        byte[] framed = frame(OSSConst.buildGetFileMessage("{\"synckey\":\"k1\"}"));
        // Ten bytes hold the seven-byte header and only three body bytes, so nothing is emitted
        // until the rest arrives.
        read(Arrays.copyOfRange(framed, 0, 10));
        assertTrue(session.getDecoderOutputQueue().isEmpty());
        read(Arrays.copyOfRange(framed, 10, framed.length));
        assertEquals(1, session.getDecoderOutputQueue().size());
        assertMessage(session.getDecoderOutputQueue().poll(), OSSConst.PACEAGE_TYPE_CLIENT_REQUEST_GET_FILE, "{\"synckey\":\"k1\"}");
    }

    @Test
    public void encodingWritesTheBody() throws Exception {
        // The body is larger than one byte can count, and the written buffer must hold exactly
        // these 300 bytes with nothing before or after them.
        byte[] body = new byte[300];
        Arrays.fill(body, (byte) 7);
        SocketMessage message = new SocketMessage();
        message.setType(OSSConst.PACEAGE_TYPE_CLIENT_SEND_FILE_PART);
        message.setBody(body);
        new ByteArrayEncoder(UTF_8).encode(session, message, session.getEncoderOutput());
        IoBuffer written = (IoBuffer) session.getEncoderOutputQueue().poll();
        byte[] bytes = new byte[written.remaining()];
        written.get(bytes);
        assertArrayEquals(body, bytes);
    }
}
