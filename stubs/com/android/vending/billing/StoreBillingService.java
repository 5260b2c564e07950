// Stand-in for the store's in-app billing service (the Play Store app, package com.android.vending,
// is not here), served through IInAppBillingService (API version 3, item type "inapp").
// It ANSWERS UNPAID: billing is supported, nothing is owned (getPurchases lists nothing), and a
// purchase never completes on its own: getBuyIntent answers RESPONSE_CODE 0 with a BUY_INTENT
// PendingIntent for the store's purchase screen (action ACTION_PURCHASE_SCREEN, package
// com.android.vending), and that screen, which is the host's, answers RESULT_CANCELED.
// There is no key here and no signature: signatures are "".
//
// Only a test's own call may make it answer paid: setPaidForTest(sku), on the running service
// (the instance last created or bound). From then on getBuyIntent for that sku records a purchase
// (owned: getPurchases lists it until consumePurchase consumes it with its token; asking to buy it
// again while owned answers RESPONSE_CODE 7, item already owned), and the store screen's Intent
// carries the answer that screen gives: extras RESPONSE_CODE (int 0), INAPP_PURCHASE_DATA (the
// purchase JSON: orderId, packageName, productId, purchaseTime, purchaseState 0, developerPayload,
// purchaseToken) and INAPP_DATA_SIGNATURE (""). The test hands them back as the screen's result:
// RESULT_OK with those three extras. Everything belongs to the service instance: a new service
// starts unpaid and owning nothing.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** The store's billing service (see the top of this file). */
public class StoreBillingService extends Service {
    /** Action that binds the billing service. */
    public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    /** Action of the store's purchase screen (the host's), which BUY_INTENT starts. */
    public static final String ACTION_PURCHASE_SCREEN = "com.android.vending.billing.PURCHASE";
    /** Package of the store. */
    public static final String STORE_PACKAGE = "com.android.vending";

    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int DEVELOPER_ERROR = 5;
    private static final int ERROR = 6;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;
    private static final String ITEM_TYPE_INAPP = "inapp";

    private static StoreBillingService running;

    private String paidSku;
    private int purchaseCount;
    /** Owned purchases by token: {sku, purchase JSON}. */
    private final Map<String, String[]> owned = new LinkedHashMap<>();

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return supported(apiVersion, type) ? OK : BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            return buyIntent(apiVersion, packageName, sku, type, developerPayload);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type,
                String continuationToken) {
            return purchases(apiVersion, type);
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return consume(apiVersion, purchaseToken);
        }
    };

    /**
     * For tests only: the running service answers paid for {@code sku} from now on (see the top of
     * this file). Throws IllegalStateException when no service has been created or bound.
     */
    public static void setPaidForTest(String sku) {
        StoreBillingService service;
        synchronized (StoreBillingService.class) {
            service = running;
        }
        if (service == null) {
            throw new IllegalStateException("No store billing service is running");
        }
        synchronized (service) {
            service.paidSku = sku;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setRunning(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        setRunning(this);
        return binder;
    }

    @Override
    public void onDestroy() {
        synchronized (StoreBillingService.class) {
            if (running == this) {
                running = null;
            }
        }
        super.onDestroy();
    }

    private static synchronized void setRunning(StoreBillingService service) {
        running = service;
    }

    private static boolean supported(int apiVersion, String type) {
        // Only "inapp" counts as supported here, so "subs" always answers BILLING_UNAVAILABLE; the
        // real store also supports "subs" and answers 0 for it where subscriptions are available.
        return apiVersion >= 3 && ITEM_TYPE_INAPP.equals(type);
    }

    private synchronized Bundle buyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle answer = new Bundle();
        if (!supported(apiVersion, type)) {
            answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
            return answer;
        }
        if (sku == null || sku.isEmpty()) {
            answer.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
            return answer;
        }
        for (String[] purchase : owned.values()) {
            if (purchase[0].equals(sku)) {
                answer.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
                return answer;
            }
        }
        Intent screen = new Intent(ACTION_PURCHASE_SCREEN).setPackage(STORE_PACKAGE);
        if (sku.equals(paidSku)) {
            purchaseCount++;
            String token = "standin-token." + purchaseCount + "." + sku;
            String json;
            try {
                json = new JSONObject()
                        .put("orderId", "STANDIN." + purchaseCount)
                        .put("packageName", packageName)
                        .put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0)
                        .put("developerPayload", developerPayload == null ? "" : developerPayload)
                        .put("purchaseToken", token)
                        .toString();
            } catch (JSONException e) {
                answer.putInt("RESPONSE_CODE", ERROR);
                return answer;
            }
            // Ownership is recorded here, when the buy intent is made and before any screen runs;
            // the real store records a purchase only once the user completes it on its screen.
            owned.put(token, new String[] {sku, json});
            screen.putExtra("RESPONSE_CODE", OK)
                    .putExtra("INAPP_PURCHASE_DATA", json)
                    .putExtra("INAPP_DATA_SIGNATURE", "");
        }
        PendingIntent pending = PendingIntent.getActivity(this, 0, screen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        answer.putInt("RESPONSE_CODE", OK);
        answer.putParcelable("BUY_INTENT", pending);
        return answer;
    }

    private synchronized Bundle purchases(int apiVersion, String type) {
        Bundle answer = new Bundle();
        if (!supported(apiVersion, type)) {
            answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
            return answer;
        }
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            skus.add(purchase[0]);
            data.add(purchase[1]);
            signatures.add("");
        }
        // All owned items come back in one answer, with no INAPP_CONTINUATION_TOKEN and the given
        // continuation token ignored, unlike the real store, which may split a long list into
        // pages.
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    private synchronized int consume(int apiVersion, String purchaseToken) {
        if (apiVersion < 3) {
            return BILLING_UNAVAILABLE;
        }
        if (purchaseToken == null || purchaseToken.isEmpty()) {
            return DEVELOPER_ERROR;
        }
        return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }
}
