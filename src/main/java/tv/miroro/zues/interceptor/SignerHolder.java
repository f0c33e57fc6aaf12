package tv.miroro.zues.interceptor;

import jalvebex.core.Signer;

/**
 * 持有应用安装的请求签名器
 */
public class SignerHolder {

    private static final SignerHolder INSTANCE = new SignerHolder();
    private volatile Signer signer;

    public static SignerHolder getInstance() {
        return INSTANCE;
    }

    public void setSigner(Signer signer) {
        this.signer = signer;
    }

    public Signer getSigner() {
        return signer;
    }
}
