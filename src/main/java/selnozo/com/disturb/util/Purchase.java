/*
 * Reads a purchase's sku and token out of its JSON once, at construction. The getters then only
 * return the two stored strings, so a purchase never changes after it is built.
 */
package selnozo.com.disturb.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A one-time in-app purchase, as the billing service describes it in its purchase JSON (of which
 * productId and purchaseToken are read).
 */
public class Purchase {
    String sku;
    String token;

    /** Parses the purchase JSON; a missing field reads as "", a text that is no JSON object throws. */
    Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        sku = o.optString("productId");
        token = o.optString("purchaseToken");
    }

    public String getSku() { return sku; }
    public String getToken() { return token; }
}
