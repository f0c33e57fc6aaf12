package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for Google Play's billing service (not rebuilt). It answers unpaid: billing is
 * supported, nothing is owned (owned items are in-app items, never subscriptions), a purchase flow is never started (response 1, user cancelled) and
 * consuming finds no item (response 8). Only a test's own call to addOwnedPurchase changes that.
 * The host's start (release.TestReleaseApp) serves it for the intent
 * "com.android.vending.billing.InAppBillingService.BIND" (package com.android.vending), as the Play
 * Store does on a device.
 */
public class BillingServiceStandIn extends IInAppBillingService.Stub {
    private static final ArrayList<String> ownedData = new ArrayList<>();
    private static final ArrayList<String> ownedSignatures = new ArrayList<>();
    private static final ArrayList<String> ownedSkus = new ArrayList<>();

    /** For tests only: marks a purchase as owned (purchaseData is Google's purchase JSON). */
    public static synchronized void addOwnedPurchase(String sku, String purchaseData, String signature) {
        ownedSkus.add(sku);
        ownedData.add(purchaseData);
        ownedSignatures.add(signature);
    }

    public static synchronized void clear() {
        ownedSkus.clear();
        ownedData.clear();
        ownedSignatures.clear();
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                               String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 1);
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
                                            String continuationToken) {
        // the owned purchases are in-app items; no subscription is ever owned
        boolean inapp = "inapp".equals(type);
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(inapp ? ownedSkus : new ArrayList<String>()));
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(inapp ? ownedData : new ArrayList<String>()));
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(inapp ? ownedSignatures : new ArrayList<String>()));
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (int i = 0; i < ownedData.size(); i++) {
            if (ownedData.get(i).contains("\"" + purchaseToken + "\"")) {
                ownedSkus.remove(i);
                ownedData.remove(i);
                ownedSignatures.remove(i);
                return 0;
            }
        }
        return 8;
    }
}
