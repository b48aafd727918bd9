package com.telrario.qbankill;

/**
 * One packet of the socket protocol: its type byte and its body. ByteArrayDecoder fills both from
 * a framed packet; ByteArrayEncoder writes the body out as it is.
 */
public class SocketMessage {
    private byte  type ;
    /**
     * The body is stored and returned as the same array, so changes made by either side show
     * through.
     */
    private byte[]  body ;


    public void setType(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public byte[] getBody() {
        return body;
    }


}
