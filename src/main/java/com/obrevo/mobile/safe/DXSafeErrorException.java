package com.obrevo.mobile.safe;

/**
 * Unchecked, so callers of the DXSafe methods need not declare it.
 */
public final class DXSafeErrorException extends RuntimeException {
    public DXSafeErrorException(String detailMessage) {
        super(detailMessage);
    }

    public DXSafeErrorException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
