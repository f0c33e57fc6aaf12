package com.drarero.live.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.android.vending.billing.BillingServiceStandIn;
import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.WebViewJsBridge;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.view.activity.H5Activity;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import release.AppHarness;
import server.Store;

/**
 * J31: the recharge page's JS pay call runs GooglePayProvider over IabHelper against the billing
 * stand-in, which answers unpaid; a purchase only counts once the server's google-pay/notify
 * check accepts it for an order of that user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GooglePayProviderTest {
    private ActivityController<MiroRoTV> launcher;
    private ActivityController<H5Activity> page;

    @Before
    public void openRechargePage() {
        launcher = AppHarness.start("alice", "alice123");
        ActivityNavigator.openH5(launcher.get(), HttpManager.getPageUrl(HttpManager.PAY_PAGE), "Recharge");
        Intent intent = shadowOf(launcher.get()).getNextStartedActivity();
        page = Robolectric.buildActivity(H5Activity.class, intent).setup();
        AppHarness.idle(1000);
    }

    @After
    public void close() {
        BillingServiceStandIn.clear();
        page.pause().stop().destroy();
        launcher.pause().stop().destroy();
    }

    /** What the page's script does: MiroRoJS.pay(order). */
    private void payFromPage(String tradeNo, String productId) {
        WebView web = page.get().findViewById(R.id.wv);
        WebViewJsBridge js = (WebViewJsBridge) shadowOf(web).getJavascriptInterface("MiroRoJS");
        js.pay("{\"tradeNo\":\"" + tradeNo + "\",\"amount\":\"100\",\"productID\":\"" + productId
                + "\",\"money\":15000,\"currencyType\":\"1\",\"payLocale\":\"ID\",\"currency\":\"IDR\"}");
        // until the provider's purchase flow has ended (its own thread chain and the server checks)
        for (int i = 0; i < 60 && pending(); i++) {
            AppHarness.idle(500);
        }
        AppHarness.idle(500);
    }

    private static boolean pending() {
        try {
            java.lang.reflect.Field f = com.meldavel.drarero.pay.PayHandler.class.getDeclaredField("resultPending");
            f.setAccessible(true);
            return f.getBoolean(GooglePayProvider.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An order as the recharge page makes it on the server (pay/create). */
    private static Map<String, String> order(String tradeNo, String productId) {
        Map<String, String> order = new TreeMap<>();
        order.put("tradeNo", tradeNo);
        order.put("productId", productId);
        order.put("amount", "100");
        order.put("appUid", "10001");
        order.put("state", "created");
        Store store = AppHarness.server().store();
        synchronized (store) {
            store.orders.put(tradeNo, order);
        }
        return order;
    }

    @Test
    public void unpaidEndsInFailureAndOnlyServerCheckedPurchasesCount() {
        long coins = AppHarness.server().store().user(10001).coins;
        Map<String, String> order = order("T-unpaid", "coins_10");
        payFromPage("T-unpaid", "coins_10");
        // the running app's recharge reaches the billing service the host serves, which answers unpaid (user cancelled)
        assertTrue(String.valueOf(CrashReport.caughtExceptions), CrashReport.caughtExceptions.stream()
                .anyMatch(e -> String.valueOf(e.getMessage()).startsWith("pay err") && e.getMessage().endsWith("code 1")));
        assertEquals("created", order.get("state"));
        assertEquals(coins, AppHarness.server().store().user(10001).coins);
        assertFalse(page.get().isFinishing());
        assertEquals(page.get().getString(R.string.on_pay_failed), ShadowToast.getTextOfLatestToast());

        // bought outside any order of alice's: the server refuses it, so it is neither credited nor consumed
        BillingServiceStandIn.addOwnedPurchase("coins_50", "{\"orderId\":\"GPA.x\",\"productId\":\"coins_50\","
                + "\"purchaseToken\":\"tok-x\"}", "sig");
        payFromPage("T-none", "coins_50");
        assertEquals(coins, AppHarness.server().store().user(10001).coins);
        assertTrue(BillingServiceStandIn.class.getName(), owned().contains("tok-x"));
        BillingServiceStandIn.clear();

        // a test's own call makes the billing stand-in hold a purchase for alice's order
        Map<String, String> paid = order("T-paid", "coins_100");
        BillingServiceStandIn.addOwnedPurchase("coins_100", "{\"orderId\":\"GPA.1\",\"productId\":\"coins_100\","
                + "\"purchaseToken\":\"tok-1\",\"developerPayload\":\"T-paid\"}", "sig");
        payFromPage("T-paid", "coins_100");
        assertEquals("paid", paid.get("state"));
        assertEquals(coins + 100, AppHarness.server().store().user(10001).coins);
        assertFalse(owned().contains("tok-1"));

        // the user pays in Play's sheet (the test's own call): the page hears of it and reads the coins again
        Map<String, String> sheet = order("T-sheet", "coins_100");
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), new BillingServiceStandIn() {
                    @Override
                    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                        addOwnedPurchase(sku, "{\"orderId\":\"GPA.2\",\"productId\":\"coins_100\","
                                + "\"purchaseToken\":\"tok-2\",\"developerPayload\":\"T-sheet\"}", "sig");
                        return super.getBuyIntent(apiVersion, packageName, sku, type, payload);
                    }
                });
        payFromPage("T-sheet", "coins_100");
        assertEquals("paid", sheet.get("state"));
        assertEquals(page.get().getString(R.string.on_pay_success), ShadowToast.getTextOfLatestToast());
        assertTrue(AppHarness.idleUntil(() -> String.valueOf(coins + 200).equals(PrefsManager.getInstance().getPoint())));
    }

    private static String owned() {
        return String.valueOf(new BillingServiceStandIn().getPurchases(3, "", "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST"));
    }
}
