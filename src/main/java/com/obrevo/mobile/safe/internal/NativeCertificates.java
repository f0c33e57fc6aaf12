package com.obrevo.mobile.safe.internal;

import com.obrevo.mobile.annotation.JXC_SAFE;

import java.security.cert.Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 证书相关的本地方法
 */
public class NativeCertificates {

    /**
     * Private, so only this class can call it from Java; it has the same parameters as
     * SignatureUtils.readCertificates.
     */
    @JXC_SAFE
    private native static Certificate[] a(JarFile jarFile, JarEntry je, byte[] readBuffer);

    @JXC_SAFE
    public native static byte[][] a();

    @JXC_SAFE
    public native static byte[][] b();

}
