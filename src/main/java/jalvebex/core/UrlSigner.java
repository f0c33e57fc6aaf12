package jalvebex.core;

/**
 * Signs the sorted query string of a request; the result goes out as the "_wsign" parameter.
 * A null result means signing failed.
 */
public interface UrlSigner {
    String sign(String message);
}
