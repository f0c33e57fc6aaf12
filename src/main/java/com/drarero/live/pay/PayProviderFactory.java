/*
 * Supplies the payment handler, which is always the shared Google Play provider instance.
 */
package com.drarero.live.pay;

import com.meldavel.drarero.pay.PayHandler;

public class PayProviderFactory {
    public static PayHandler getInstance(){
        return GooglePayProvider.getInstance();
    }
}
