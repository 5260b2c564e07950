package selnozo.com.disturb.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Talks to the store's in-app billing service (API version 3) about one-time products ("inapp"):
 * set up, buy, list what the user owns, consume.
 * The service is bound with the action com.android.vending.billing.InAppBillingService.BIND in the
 * store's package; without it, every operation answers 3 ("Billing service unavailable on device").
 * The service answers at once, so each operation runs on the calling thread and its listener is
 * posted to the main looper (never once the helper is disposed of). While an operation runs (a
 * purchase: until handleActivityResult gets the store screen's answer), starting another throws
 * IabAsyncInProgressException. Purchase signatures are not verified.
 */
public class IabHelper {
    static final int OK = 0;
    static final int BILLING_UNAVAILABLE = 3;
    static final int IABHELPER_ERROR_BASE = -1000;
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int IABHELPER_MISSING_TOKEN = -1007;
    static final int IABHELPER_UNKNOWN_ERROR = -1008;
    static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";

    /** Texts of the service's codes 0..8, and of the helper's codes -1001..-1010. */
    private static final String[] SERVICE_TEXTS = { "OK", "User Canceled", "Unknown",
            "Billing Unavailable", "Item unavailable", "Developer Error", "Error",
            "Item Already Owned", "Item not owned" };
    private static final String[] HELPER_TEXTS = { null, "Remote exception during initialization",
            "Bad response received", "Purchase signature verification failed", "Send intent failed",
            "User cancelled", "Unknown purchase response", "Missing token", "Unknown error",
            "Subscriptions not available", "Invalid consumption attempt" };

    Context context;
    boolean setupDone = false;
    boolean disposed = false;
    String asyncOperation = null;
    IInAppBillingService service;
    ServiceConnection serviceConn;
    boolean bound = false;
    final Handler main = new Handler(Looper.getMainLooper());

    // The purchase waiting for the store screen's answer.
    int requestCode;
    OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Thrown when an operation is asked for while another one is still running. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /** The key is the app's public key from the store; no signature is verified with it. */
    public IabHelper(Context ctx, String base64PublicKey) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /**
     * Binds the store's billing service and checks that it sells one-time products. The listener
     * gets 0 when the helper is ready, 3 when there is no billing service, or the service's answer.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (setupDone) throw new IllegalStateException("IAB helper is already set up.");

        serviceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (disposed) return;
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    postSetupFinished(listener, unavailable());
                    return;
                }
                IabResult result;
                try {
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    setupDone = response == OK;
                    result = setupDone ? new IabResult(OK, "Setup successful.")
                            : new IabResult(response, "Error checking for billing v3 support.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                postSetupFinished(listener, result);
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        if (!context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            try {
                bound = context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE);
            } catch (SecurityException e) {
                bound = false;
            }
        }
        if (!bound) {
            postSetupFinished(listener, unavailable());
        }
    }

    /**
     * Asks the store to buy {@code sku} and starts its purchase screen for {@code requestCode};
     * the activity must hand that screen's answer to {@link #handleActivityResult}. When the store
     * refuses with response r, the listener gets IabResult(r, "Unable to buy item").
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        checkNotDisposed();
        if (!setupDone) {
            postPurchaseFinished(listener, unavailable(), null);
            return;
        }
        flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCodeFromBundle(buyIntentBundle);
            PendingIntent pendingIntent = response == OK ? (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT") : null;
            if (response != OK) {
                failure = new IabResult(response, "Unable to buy item");
            }
            else if (pendingIntent == null) {
                failure = new IabResult(IABHELPER_BAD_RESPONSE, "No buy intent in the store's answer");
            }
            else {
                this.requestCode = requestCode;
                purchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            purchaseListener = null;
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        flagEndAsync();
        postPurchaseFinished(listener, failure, null);
    }

    /**
     * Takes the store purchase screen's answer (RESPONSE_CODE, INAPP_PURCHASE_DATA: the purchase
     * JSON). Returns false when it is not the answer to the pending purchase, true when handled.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != this.requestCode) return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        }
        else if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB activity result.");
        }
        else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        }
        else {
            int response = getResponseCodeFromBundle(data.getExtras());
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (response != OK) {
                result = new IabResult(response, "Problem purchasing item.");
            }
            else if (purchaseData == null) {
                result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData");
            }
            else {
                try {
                    purchase = new Purchase(purchaseData);
                    result = new IabResult(OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        postPurchaseFinished(listener, result, purchase);
        return true;
    }

    /**
     * Lists what the user owns. No caller reads product details, so none are fetched
     * ({@code querySkuDetails} and {@code moreItemSku} are accepted for them).
     */
    public void queryInventoryAsync(boolean querySkuDetails, String moreItemSku,
            final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkNotDisposed();
        if (!setupDone) {
            postInventory(listener, unavailable(), null);
            return;
        }
        flagStartAsync("refresh inventory");
        IabResult result;
        Inventory inv = null;
        try {
            inv = queryPurchases();
            result = new IabResult(OK, "Inventory refresh successful.");
        } catch (IabException e) {
            result = e.getResult();
        } finally {
            flagEndAsync();
        }
        postInventory(listener, result, inv);
    }

    /** Consumes an owned purchase, so that it can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        IabResult result;
        if (!setupDone) {
            result = unavailable();
        }
        else {
            flagStartAsync("consume");
            try {
                result = consume(purchase);
            } finally {
                flagEndAsync();
            }
        }
        final IabResult finalResult = result;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, finalResult);
            }
        });
    }

    /** Unbinds the service; the helper can't be used afterwards. Refused while an operation runs. */
    public void dispose() throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't dispose because an async operation ("
                    + asyncOperation + ") is in progress.");
        }
        setupDone = false;
        if (bound) {
            try {
                context.unbindService(serviceConn);
            } catch (IllegalArgumentException e) {
                // Not bound any more: nothing to release.
            }
        }
        bound = false;
        disposed = true;
        serviceConn = null;
        service = null;
    }

    /** "code:Text" for a response code, e.g. "7:Item Already Owned" or "-1005:User cancelled". */
    public static String getResponseDesc(int code) {
        if (code >= 0) {
            return code < SERVICE_TEXTS.length ? code + ":" + SERVICE_TEXTS[code] : code + ":Unknown";
        }
        int index = IABHELPER_ERROR_BASE - code;
        if (index >= 1 && index < HELPER_TEXTS.length) return code + ":" + HELPER_TEXTS[index];
        return code <= IABHELPER_ERROR_BASE ? code + ":Unknown IAB Helper Error" : code + ":Unknown";
    }

    Inventory queryPurchases() throws IabException {
        Inventory inv = new Inventory();
        String continueToken = null;
        try {
            do {
                Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
                int response = getResponseCodeFromBundle(owned);
                if (response != OK) {
                    throw new IabException(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                if (data == null) {
                    throw new IabException(IABHELPER_BAD_RESPONSE, "Bad response from the owned-items query.");
                }
                for (String json : data) {
                    inv.addPurchase(new Purchase(json));
                }
                continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (continueToken != null && continueToken.length() > 0);
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inv;
    }

    IabResult consume(Purchase purchase) {
        if (purchase == null) {
            return new IabResult(IABHELPER_INVALID_CONSUMPTION, "No purchase to consume.");
        }
        String token = purchase.getToken();
        String sku = purchase.getSku();
        if (token.length() == 0) {
            return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + sku);
        }
        try {
            int response = service.consumePurchase(API_VERSION, context.getPackageName(), token);
            return response == OK ? new IabResult(OK, "Successful consume of sku " + sku)
                    : new IabResult(response, "Error consuming sku " + sku);
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + sku);
        }
    }

    static IabResult unavailable() {
        return new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device");
    }

    /** RESPONSE_CODE of a bundle: a missing code counts as OK; a null bundle or odd value is a bad response. */
    static int getResponseCodeFromBundle(Bundle b) {
        if (b == null) return IABHELPER_BAD_RESPONSE;
        Object o = b.get("RESPONSE_CODE");
        if (o == null) return OK;
        return o instanceof Integer ? (Integer) o : IABHELPER_BAD_RESPONSE;
    }

    void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
    }

    void flagEndAsync() {
        asyncOperation = null;
    }

    /** Runs r on the main looper, unless the helper is disposed of by then. */
    void post(final Runnable r) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) r.run();
            }
        });
    }

    void postSetupFinished(final OnIabSetupFinishedListener listener, final IabResult result) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(result);
            }
        });
    }

    void postPurchaseFinished(final OnIabPurchaseFinishedListener listener, final IabResult result,
            final Purchase purchase) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    void postInventory(final QueryInventoryFinishedListener listener, final IabResult result,
            final Inventory inv) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(result, inv);
            }
        });
    }
}
