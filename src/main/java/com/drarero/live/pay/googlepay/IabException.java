/*
 * Checked exception that carries an IabResult. Every constructor leads into the one taking
 * (IabResult, Exception), which uses the result's message as the exception message.
 */
package com.drarero.live.pay.googlepay;

public class IabException extends Exception {
    IabResult result;

    public IabException(IabResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    /**
     * r must not be null, because its message is read here.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IabResult (result) representing the failure. */
    public IabResult getResult() { return result; }
}
