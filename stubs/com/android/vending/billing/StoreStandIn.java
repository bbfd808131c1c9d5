package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the store app's billing service, served in-process through the Stub. It takes no
 * payment: a purchase screen that it hands out completes nothing by itself, and nothing is owned
 * until a test's own call to pay() marks it so.
 */
public class StoreStandIn extends IInAppBillingService.Stub {

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";

    private final Context mContext;
    private final Map<String, JSONObject> mCatalogue = new LinkedHashMap<>();
    /** Owned purchases: token to purchase data. */
    private final Map<String, JSONObject> mOwned = new LinkedHashMap<>();
    private int mResponseCode = 0;

    public StoreStandIn(Context context) {
        mContext = context;
    }

    /** Lists a product in the store's catalogue. */
    public void list(String productId, String price, long micros, String currency, String title, String description) {
        try {
            mCatalogue.put(productId, new JSONObject().put("productId", productId).put("price", price)
                    .put("price_amount_micros", micros).put("price_currency_code", currency)
                    .put("title", title).put("description", description));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The code that getSkuDetails answers with; 0 unless set. */
    public void setResponseCode(int code) {
        mResponseCode = code;
    }

    /**
     * A test's own call: pays for the product, marks it owned and gives the purchase screen's
     * answer, as the store hands it back to onActivityResult with RESULT_OK.
     */
    public Intent pay(String packageName, String productId, String payload) {
        String token = UUID.randomUUID().toString();
        JSONObject purchase;
        try {
            purchase = new JSONObject().put("orderId", "order." + token).put("productId", productId)
                    .put("packageName", packageName).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0).put("developerPayload", payload).put("purchaseToken", token);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        synchronized (mOwned) {
            mOwned.put(token, purchase);
        }
        return new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchase.toString())
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", mResponseCode);
        if (mResponseCode == 0) {
            ArrayList<String> details = new ArrayList<>();
            for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                if (mCatalogue.containsKey(id)) {
                    details.add(mCatalogue.get(id).toString());
                }
            }
            answer.putStringArrayList("DETAILS_LIST", details);
        }
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent screen = new Intent(PURCHASE_ACTION).setPackage("com.android.vending")
                .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(mContext, 0, screen,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        synchronized (mOwned) {
            for (JSONObject purchase : mOwned.values()) {
                items.add(purchase.optString("productId"));
                data.add(purchase.toString());
                signatures.add("");
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    /** Consume: 0 for an owned token, which is dropped; 8 (item not owned) otherwise. */
    @Override
    public int b(int apiVersion, String packageName, String purchaseToken) {
        synchronized (mOwned) {
            return mOwned.remove(purchaseToken) != null ? 0 : 8;
        }
    }
}
