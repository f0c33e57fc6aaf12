/*
 * Runs one Google Play in-app purchase at a time for a PayItem and reports the outcome to the
 * inherited listener. startPay makes a new IabHelper, runs setup, queries the inventory, consumes
 * any copy of the product the user already owns, and then launches the purchase flow. When the
 * flow ends, the inventory is queried again and the owned product is consumed, so success is
 * reported only after a consume succeeds. The inherited resultPending flag is set on start,
 * cleared on each end branch, and gates onActivityResult. The order, activity and helper fields
 * are shared state that each startPay overwrites.
 */
package com.drarero.live.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.drarero.live.pay.googlepay.IabHelper;
import com.drarero.live.pay.googlepay.IabResult;
import com.drarero.live.pay.googlepay.Inventory;
import com.drarero.live.pay.googlepay.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.pay.PayHandler;
import com.meldavel.drarero.pay.PayModel.PayItem;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayProvider extends PayHandler{
    private final String tag="GooglePay";
    /**
     * Passed to launchPurchaseFlow as the request code; trackPurchase acts only when it is given
     * this same value.
     */
    private final int requestCode=1374;
    /**
     * Set by startPay; trackPurchase and handlePurchaseResult read its revenue.
     */
    private PayItem order=null;
    private IabHelper.QueryInventoryFinishedListener inventoryListener;
    private IabHelper iabHelper;
    private static final String EMPTY="";
    private static GooglePayProvider instance;

    /**
     * Returns the one shared provider and creates it on the first call, so every caller shares its
     * order, activity and helper fields.
     */
    public static GooglePayProvider getInstance(){
        if(instance==null){
            synchronized (GooglePayProvider.class){
                instance=new GooglePayProvider();
            }
        }
        return instance;
    }

    @Override
    public void startPay(Activity activity, final PayItem item) {
        resultPending=true;
        order=item;
        this.activity=activity;
        // Each call replaces the helper. The listeners below read the field when they run, so they
        // act on whichever helper is current at that moment.
        iabHelper=new IabHelper(this.activity, EMPTY);
        iabHelper.enableDebugLogging(true);

        inventoryListener=new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                if (iabHelper == null) {
                    return;
                }

                // A failed query ends the attempt with resultPending cleared and no listener call.
                if (result.isFailure()) {
                    resultPending=false;
                    return;
                }

                // If the product is still owned from an earlier purchase that was never consumed,
                // it is consumed first, and the purchase flow starts only after that consume
                // succeeds.
                Purchase masterCurrent = inv.getPurchase(item.productId);
                if(masterCurrent==null)
                    launchSubscriptionFlow(item);
                else{
                    iabHelper.consumeAsync(masterCurrent, new IabHelper.ConsumeFinishedListener() {
                        @Override
                        public void onConsumeFinished(Purchase purchase, IabResult result) {
                            if(result.isSuccess())
                                launchSubscriptionFlow(item);
                            else
                                resultPending=false;
                        }
                    });
                }
            }
        };
        // Setup must finish before the inventory query; on a failed setup the attempt ends with
        // resultPending cleared.
        iabHelper.startSetup(new IabHelper.SetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    if (iabHelper == null)
                        return;

                    iabHelper.queryInventoryAsync(inventoryListener);

                } else
                    resultPending=false;
            }
        });
    }
    /**
     * Results reach the helper only while an attempt is pending, so any that arrive after the
     * attempt has ended are dropped.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(!resultPending)
            return;
        iabHelper.handleActivityResult(requestCode,resultCode,data);
    }
    /**
     * Logs a Firebase purchase event with the order's revenue, but only for this provider's
     * request code.
     */
    private void trackPurchase(int requestCode){
        if(requestCode != this.requestCode)
            return;

        Bundle purchasedata = new Bundle();
        purchasedata.putDouble(FirebaseAnalytics.Param.VALUE,order.revenue);
        purchasedata.putString(FirebaseAnalytics.Param.CURRENCY,"IDR");
        FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE,purchasedata);
    }
    private void onPurchaseCode(int requestCode){
    }
    /**
     * A null intent returns at once. On RESULT_OK it builds a JSON payload from the user id and
     * the order revenue, and a map holding the purchase data and signature extras. A JSON failure
     * is only logged.
     */
    private void handlePurchaseResult(int resultCode, Intent data){
        if(data==null)
            return;
        String purchaseData  = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if(resultCode== Activity.RESULT_OK){
            JSONObject eventValue = new JSONObject();
            try {
                eventValue.put("customer_id", LoginManager.getInstance().getUser().userId);
                eventValue.put("currency", "usd");
                eventValue.put("sum", order.revenue);
                eventValue.put("items_in_basket", 1);
                eventValue.put("checkout_as_guest", 0);
                String s= eventValue.toString();
                HashMap<String, Object> event = new HashMap<>();
                event.put("purchaseData", purchaseData);
                event.put("dataSignature", dataSignature);
            } catch (JSONException e) {
                Log.e("GooglePay", "json exception populating payload - purchase with receipt ");
            }
        }
    }
    /**
     * The activity is cast to BaseActivity, so any other Activity type throws here. item.tradeNo
     * is passed as the last argument of the purchase flow.
     */
    private void launchSubscriptionFlow(final PayItem item){
        ((BaseActivity)activity).showLoading(false);
        iabHelper.launchPurchaseFlow(activity, item.productId, IabHelper.ITEM_TYPE_INAPP,
                requestCode,
                new IabHelper.PurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase info) {
                        // A failure is only sent to the crash reporter. The flow still queries the
                        // inventory again, and the final outcome is decided by that query rather
                        // than by this result.
                        if(result.isFailure()){
                            CrashReport.postCatchedException(
                                    new Throwable("pay err = "+result.getMessage() + " code " + result.getResponse()));
                        }

                        iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                            @Override public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                if(inventory==null)
                                    return;
                                Purchase current = inventory.getPurchase(item.productId);
                                // If the product is not owned after the flow, the purchase is
                                // treated as failed and the listener gets code 1101 with the
                                // localized failure message.
                                if(current == null){
                                    if(listener!=null)
                                        listener.onPayFailed(1101,activity.getResources().getString(R.string.on_pay_failed));
                                    resultPending=false;
                                }
                                else
                                    iabHelper.consumeAsync(current,new IabHelper.ConsumeFinishedListener() {
                                        @Override
                                        public void onConsumeFinished(Purchase purchase, IabResult result) {
                                            // onPaySuccess is called only when the consume
                                            // succeeds, while resultPending is cleared in both
                                            // cases.
                                            if(listener!=null
                                                    && result.isSuccess())
                                                listener.onPaySuccess(item);
                                            resultPending=false;
                                        }
                                    });
                            }
                        });
                    }
                },item.tradeNo);

    }
}
