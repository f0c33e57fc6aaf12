package com.meldavel.drarero.live.utils;

import java.security.Provider;

/**
 * Brings back the "Crypto" provider's SHA1PRNG, which Android 7 removed, so that
 * KasUtil.encrypt derives the same key from its seed as on older systems.
 */
public class CryptoProvider extends Provider {

    public CryptoProvider() {
        super("Crypto", 1.0, "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA signature)");
        put("SecureRandom.SHA1PRNG", "org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl");
        put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
    }
}
