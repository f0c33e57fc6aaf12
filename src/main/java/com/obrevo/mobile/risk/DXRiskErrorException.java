package com.obrevo.mobile.risk;

/**
 * Unchecked, so callers of the DXRisk methods need not declare it.
 */
public final class DXRiskErrorException extends RuntimeException {
    public DXRiskErrorException(String detailMessage) {
        super(detailMessage);
    }

    public DXRiskErrorException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
