package com.drarero.live.pay.googlepay;

/**
 * Base64 decoding of the keys and signatures of Google Play billing.
 */
public class Base64 {
    public static byte[] decode(String s) throws Base64DecoderException {
        try {
            return java.util.Base64.getDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
