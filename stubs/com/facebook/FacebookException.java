// Stand-in for the Facebook Android SDK's FacebookException (facebook-core).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
