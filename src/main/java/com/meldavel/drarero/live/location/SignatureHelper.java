/*
 * Signs a message by passing its bytes and a fixed key name to DXSafe.sign, and returns null for
 * null or empty input.
 */
package com.meldavel.drarero.live.location;

import android.text.TextUtils;

import com.obrevo.mobile.safe.DXSafe;

public class SignatureHelper implements jalvebex.core.Signer {
    private static String SIGN_KEY = "k2";

    /**
     * 签名
     * @param message 待签名的消息
     * @return 签名结果为null表示签名失败
     */
    @Override
    public String sign(String message) {
        if (TextUtils.isEmpty(message)) {
            return null;
        }

        // getBytes encodes with the platform default charset, so the same text can give different
        // bytes if that charset differs.
        byte[] signMessage = message.getBytes();
        return DXSafe.sign(SIGN_KEY, signMessage);
    }
}
