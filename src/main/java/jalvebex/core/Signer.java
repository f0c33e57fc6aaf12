package jalvebex.core;

/**
 * The request signer installed in SignerHolder (the app's SignatureHelper, backed by DXSafe).
 */
public interface Signer extends UrlSigner {
}
