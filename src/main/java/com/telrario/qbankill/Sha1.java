package com.telrario.qbankill;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digests for OSSConst.getHmacSHA1, handed on to java.security.MessageDigest.
 */
public class Sha1 {

    public byte[] getDigestOfBytes(byte[] bytes) {
        try {
            // Each call gets a fresh MessageDigest, so one Sha1 instance holds no state between
            // calls.
            return MessageDigest.getInstance("SHA-1").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1.
            throw new IllegalStateException(e);
        }
    }
}
