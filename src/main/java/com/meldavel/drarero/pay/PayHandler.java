package com.meldavel.drarero.pay;

import android.app.Activity;
import android.content.Intent;

/**
 * A payment channel: starts the purchase of one item from an activity and receives that
 * activity's result. listener hears how the purchase ended.
 */
public abstract class PayHandler {
    protected Activity activity;
    protected boolean resultPending;
    protected PayListener listener;

    public abstract void startPay(Activity activity, PayModel.PayItem item);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public void setListener(PayListener listener) {
        this.listener = listener;
    }

    public interface PayListener {
        void onPaySuccess(PayModel.PayItem item);

        void onPayFailed(int code, String message);
    }
}
