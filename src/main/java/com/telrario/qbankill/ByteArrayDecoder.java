/*
 * Splits bytes accumulated from a MINA session into SocketMessage objects. Each frame is two
 * header bytes, a type byte, a four-byte big-endian body length, the body, and a tail as long as
 * OSSConst.packageTail. The cumulative base class keeps unread bytes between reads. It calls
 * doDecode again while it returns true, so true is returned only after a frame is emitted and at
 * least a header's worth of bytes remains.
 */
package com.telrario.qbankill;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * 当接收到消息时将二进制格式封装成byte形式输出
 */
public class ByteArrayDecoder extends CumulativeProtocolDecoder {

    /**
     * Byte count of the tail in the platform default charset. It is read once, when the class
     * loads.
     */
    public static int tailLength = OSSConst.packageTail.getBytes().length;
    private final Charset charset;

    public ByteArrayDecoder(Charset charset) {
        this.charset = charset;
    }

    @Override
    protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
        /**
         * 根据协议自定义编码规则<br>
         * 标志位+包类型+包长度+包内容+尾部
         */
        // 要接收的数据长度不能小于包头的长度
        if(in.remaining() >= 3){
            // Marks the header start so reset() can rewind there when the length or the body is
            // not fully buffered yet.
            in.mark();
            byte[] sign = new byte[3];
            in.get(sign);
            // 判断包头标志
            if (sign[0] == OSSConst.PACEAGE_HEADER1 && sign[1] == OSSConst.PACEAGE_HEADER2) {
                //包类型
                byte packageType = sign[2];
                if (in.remaining() >= 4) {
                    //取得body长度
                    int len = in.getInt();
                    if (len < 0) {
                        // 包长度非法，丢弃该包头
                        return false;
                    }
                    // The body and tail must both be present. With len 10 and tailLength 2, at
                    // least 12 bytes must remain.
                    if (in.remaining() - tailLength >= len) {
                        //包体
                        byte[] body = new byte[len];
                        in.get(body, 0, len);
                        SocketMessage socketMessage = new SocketMessage();
                        socketMessage.setType(packageType);
                        socketMessage.setBody(body);
                        out.write(socketMessage);
                        //剩余的tail
                        byte[] tail = new byte[tailLength];
                        // The tail is consumed to reach the next frame; its content is not
                        // checked.
                        in.get(tail);
                        if(in.remaining() >= 3) {
                            return true;
                        }
                    } else {
                        in.reset();
                    }
                } else {
                    in.reset();// 重置位置
                }
            }
        }
        return false;
    }
    /**
     * byte型数据转为int（高位在前）
     * @param src byte数组
     * @return int数值
     *
     */
    public static int byte2int(byte[] src) {
        // Big-endian sum of the first four bytes. For {0,0,1,2} it gives 256 + 2 = 258.
        int s = 0;
        for (int i = 0; i < 4; i++) {
            int ss = (src[i] & 0xFF) << (8 * (3 - i));
            s += ss;
        }
        return s;
    }
}
