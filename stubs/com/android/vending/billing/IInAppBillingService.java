// Stand-in for the AIDL interface of the store's in-app billing service (version 3), written by
// hand because there is no AIDL compiler here. Stub is a local Binder only (no transactions):
// asInterface gives back the binder itself when it implements this interface, else null.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The store's in-app billing service, as a client sees it. */
public interface IInAppBillingService extends IInterface {
    /** 0 (OK) when the API version and item type ("inapp" or "subs") are supported. */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /** RESPONSE_CODE (int) and, when it is 0, BUY_INTENT (a PendingIntent for the store's screen). */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    /**
     * RESPONSE_CODE (int), INAPP_PURCHASE_ITEM_LIST, INAPP_PURCHASE_DATA_LIST and
     * INAPP_DATA_SIGNATURE_LIST (ArrayList&lt;String&gt;, same order) and, when more follow,
     * INAPP_CONTINUATION_TOKEN.
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    /** A response code: 0 when the purchase with this token was consumed. */
    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /** The service side: a local Binder that implements the interface. */
    abstract class Stub extends Binder implements IInAppBillingService {
        public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The binder itself when it is an IInAppBillingService, else null. */
        public static IInAppBillingService asInterface(IBinder obj) {
            // A binder that is not local gives null here, unlike AIDL-generated code, which wraps
            // a remote binder in a proxy that sends its calls across processes.
            return obj instanceof IInAppBillingService ? (IInAppBillingService) obj : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
