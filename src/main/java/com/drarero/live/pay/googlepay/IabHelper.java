package com.drarero.live.pay.googlepay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (API v3). Asynchronous calls run on a worker
 * thread and report on the main thread. Every purchase is checked by
 * GooglePaySecurity.verifyPurchase before it is accepted.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public static final int IABHELPER_ERROR_BASE = -1000;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private static final String TAG = "IabHelper";

    private boolean debugLog = false;
    private boolean setupDone = false;
    private boolean subscriptionsSupported = false;

    private Context context;
    private IInAppBillingService service;
    private ServiceConnection serviceConn;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private int requestCode;
    private String purchasingItemType;
    private PurchaseFinishedListener purchaseListener;

    /**
     * signatureBase64 is handed to GooglePaySecurity.verifyPurchase with every purchase.
     */
    private String signatureBase64;

    public interface SetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        context = ctx.getApplicationContext();
        signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * Binds Google Play's billing service. Fails with BILLING_UNAVAILABLE when it cannot be bound
     * or does not support in-app billing v3.
     */
    public void startSetup(final SetupFinishedListener listener) {
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        serviceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    notifySetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                String packageName = context.getPackageName();
                try {
                    int response = service.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        notifySetup(listener, new IabResult(response,
                                "Error checking for billing v3 support."));
                        return;
                    }
                    subscriptionsSupported = service.isBillingSupported(3, packageName, ITEM_TYPE_SUBS)
                            == BILLING_RESPONSE_RESULT_OK;
                    setupDone = true;
                } catch (RemoteException e) {
                    notifySetup(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                notifySetup(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        boolean bound = false;
        try {
            bound = context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            logDebug("bindService refused: " + e);
        }
        if (!bound) {
            notifySetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    private void notifySetup(SetupFinishedListener listener, IabResult result) {
        logDebug("Setup: " + result);
        if (listener != null) {
            listener.onIabSetupFinished(result);
        }
    }

    /**
     * Asks Google Play for a buy intent and starts it for result with requestCode. The outcome
     * arrives through handleActivityResult, which the activity must forward.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   PurchaseFinishedListener listener, String extraData) {
        if (!checkSetup(listener)) {
            return;
        }
        if (ITEM_TYPE_SUBS.equals(itemType) && !subscriptionsSupported) {
            notifyPurchase(listener, new IabResult(IABHELPER_UNKNOWN_ERROR,
                    "Subscriptions are not available."), null);
            return;
        }
        try {
            Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, itemType, extraData);
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                notifyPurchase(listener, new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            this.requestCode = requestCode;
            purchaseListener = listener;
            purchasingItemType = itemType;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(),
                    0, 0, 0);
        } catch (SendIntentException e) {
            notifyPurchase(listener, new IabResult(IABHELPER_SEND_INTENT_FAILED,
                    "Failed to send intent."), null);
        } catch (RemoteException e) {
            notifyPurchase(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    private void notifyPurchase(PurchaseFinishedListener listener, IabResult result, Purchase purchase) {
        logDebug("Purchase: " + result);
        if (listener != null) {
            listener.onIabPurchaseFinished(result, purchase);
        }
    }

    /**
     * Returns false if the result is not for the purchase flow in progress. A purchase is
     * accepted only if GooglePaySecurity.verifyPurchase confirms it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        PurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (data == null) {
            notifyPurchase(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        int responseCode = getResponseCodeFromIntent(data);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                notifyPurchase(listener, new IabResult(IABHELPER_UNKNOWN_ERROR,
                        "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            final Purchase purchase;
            try {
                purchase = new Purchase(purchasingItemType, purchaseData, dataSignature);
            } catch (JSONException e) {
                notifyPurchase(listener, new IabResult(IABHELPER_BAD_RESPONSE,
                        "Failed to parse purchase data."), null);
                return true;
            }
            // The server check is network I/O, so it runs off the main thread.
            final PurchaseFinishedListener finalListener = listener;
            new Thread(new Runnable() {
                public void run() {
                    final boolean verified = GooglePaySecurity.verifyPurchase(signatureBase64,
                            purchase.getOriginalJson(), purchase.getSignature());
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (verified) {
                                notifyPurchase(finalListener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                            } else {
                                notifyPurchase(finalListener, new IabResult(IABHELPER_VERIFICATION_FAILED,
                                        "Signature verification failed for sku " + purchase.getSku()), purchase);
                            }
                        }
                    });
                }
            }).start();
        } else if (resultCode == Activity.RESULT_OK) {
            notifyPurchase(listener, new IabResult(responseCode, "Problem purchashing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            notifyPurchase(listener, new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            notifyPurchase(listener, new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Reads the owned in-app items (and subscriptions where supported) on a worker thread. Only
     * purchases that pass GooglePaySecurity.verifyPurchase enter the inventory.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        if (!setupDone) {
            if (listener != null) {
                listener.onQueryInventoryFinished(new IabResult(IABHELPER_UNKNOWN_ERROR,
                        "IAB helper is not set up."), null);
            }
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                Inventory inv = new Inventory();
                int response = queryPurchases(inv, ITEM_TYPE_INAPP);
                if (response == BILLING_RESPONSE_RESULT_OK && subscriptionsSupported) {
                    response = queryPurchases(inv, ITEM_TYPE_SUBS);
                }
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                } else {
                    result = new IabResult(response, "Error refreshing inventory (querying owned items).");
                    inv = null;
                }
                final IabResult finalResult = result;
                final Inventory finalInv = inv;
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onQueryInventoryFinished(finalResult, finalInv);
                        }
                    }
                });
            }
        }).start();
    }

    private int queryPurchases(Inventory inv, String itemType) {
        String continueToken = null;
        try {
            do {
                Bundle ownedItems = service.getPurchases(3, context.getPackageName(), itemType, continueToken);
                int response = getResponseCodeFromBundle(ownedItems);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return response;
                }
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
                if (purchaseDataList == null || signatureList == null) {
                    return IABHELPER_BAD_RESPONSE;
                }
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    String signature = signatureList.get(i);
                    if (GooglePaySecurity.verifyPurchase(signatureBase64, purchaseData, signature)) {
                        Purchase purchase = new Purchase(itemType, purchaseData, signature);
                        if (TextUtils.isEmpty(purchase.getToken())) {
                            logDebug("Purchase without token: " + purchaseData);
                        }
                        inv.addPurchase(purchase);
                    } else {
                        logDebug("Purchase signature verification failed, not adding item.");
                    }
                }
                continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
            } while (!TextUtils.isEmpty(continueToken));
        } catch (RemoteException e) {
            return IABHELPER_REMOTE_EXCEPTION;
        } catch (JSONException e) {
            return IABHELPER_BAD_RESPONSE;
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Consumes an in-app item on a worker thread so it can be bought again. Subscriptions cannot
     * be consumed.
     */
    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) {
        if (!setupDone) {
            if (listener != null) {
                listener.onConsumeFinished(purchase, new IabResult(IABHELPER_UNKNOWN_ERROR,
                        "IAB helper is not set up."));
            }
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
                    result = new IabResult(IABHELPER_INVALID_CONSUMPTION,
                            "Items of type '" + purchase.getItemType() + "' can't be consumed.");
                } else if (TextUtils.isEmpty(purchase.getToken())) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: "
                            + purchase.getSku());
                } else {
                    try {
                        int response = service.consumePurchase(3, context.getPackageName(), purchase.getToken());
                        if (response == BILLING_RESPONSE_RESULT_OK) {
                            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku "
                                    + purchase.getSku());
                        } else {
                            result = new IabResult(response, "Error consuming sku " + purchase.getSku());
                        }
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION,
                                "Remote exception while consuming. PurchaseInfo: " + purchase);
                    }
                }
                final IabResult finalResult = result;
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onConsumeFinished(purchase, finalResult);
                        }
                    }
                });
            }
        }).start();
    }

    private boolean checkSetup(PurchaseFinishedListener listener) {
        if (setupDone && service != null) {
            return true;
        }
        notifyPurchase(listener, new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up."), null);
        return false;
    }

    public static String getResponseDesc(int code) {
        String[] iabMsgs = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        String[] iabhelperMsgs = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
                + "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
                + "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
                + "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");
        if (code <= IABHELPER_ERROR_BASE) {
            int index = IABHELPER_ERROR_BASE - code;
            if (index >= 0 && index < iabhelperMsgs.length) {
                return iabhelperMsgs[index];
            }
            return String.valueOf(code) + ":Unknown IAB Helper Error";
        } else if (code < 0 || code >= iabMsgs.length) {
            return String.valueOf(code) + ":Unknown";
        }
        return iabMsgs[code];
    }

    private int getResponseCodeFromBundle(Bundle b) {
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        }
        return IABHELPER_BAD_RESPONSE;
    }

    private int getResponseCodeFromIntent(Intent i) {
        return getResponseCodeFromBundle(i.getExtras());
    }

    private void logDebug(String msg) {
        if (debugLog) {
            Log.d(TAG, msg);
        }
    }
}
