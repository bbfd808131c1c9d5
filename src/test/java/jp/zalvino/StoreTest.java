/*
 * Exercises the activity's in-app billing calls against a store object that Host registers before
 * launch, so the activity finds it when it starts. Each product is listed with its id, price text,
 * an amount, currency, title and description. The tests then request product details, buy, query
 * owned items and consume, checking the engine calls each step makes and their order.
 */
package jp.zalvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.StoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboIntentSender;

import java.util.Arrays;

/** Job 14: products, purchases, owned items and consumption through the store stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.ActivityShadow.class, Engine.GameViewShadow.class})
public class StoreTest {
    // The full product id. addProductItem is given only the part after the last dot, "gem", while
    // the engine hears the full id.
    private static final String GEM = "jp.gungho.cmg.gem";
    private StoreStandIn store;
    private IzActivity activity;

    @Before
    public void setUp() {
        // Registered before launch so the store is there when the activity starts; the listings
        // are added before launch as well.
        store = Host.registerStore();
        store.list(GEM, "¥120", 120000000L, "JPY", "Gem", "One gem");
        store.list("jp.gungho.cmg.pack", "¥480", 480000000L, "JPY", "Pack", "Five gems");
        activity = Host.launch().get();
        Engine.calls.clear();
    }

    @Test
    public void listedProductsReachTheEngineWithTheirOwnDetails() throws Exception {
        activity.addProductItem("gem");
        activity.addProductItem("pack");
        activity.requestProductInfo();
        Host.await(() -> Engine.heard("OnProductIdSuccess"));
        // Each received line gives the full id, title, description, price text, currency and
        // amount, in that order, and a single success call ends the list.
        assertEquals(Arrays.asList("OnProductIdReceived " + GEM + " Gem One gem ¥120 JPY 120000000",
                "OnProductIdReceived jp.gungho.cmg.pack Pack Five gems ¥480 JPY 480000000", "OnProductIdSuccess"),
                Engine.calls);
        assertEquals(InAppBillingActivity.STATUS_OK, activity.getProductInfoResult());
    }

    @Test
    public void aStoreErrorIsAFailure() throws Exception {
        // An error response from the store ends the request with a failure call and an unknown
        // status.
        store.setResponseCode(InAppBillingActivity.RESULT_ERROR);
        activity.addProductItem("gem");
        activity.requestProductInfo();
        Host.await(() -> Engine.heard("OnProductIdFailure"));
        assertEquals(InAppBillingActivity.STATUS_UNKNOWN, activity.getProductInfoResult());
    }

    @Test
    public void purchaseOwnedItemsAndConsumption() throws Exception {
        activity.purchase(GEM, "payload");
        // The request code the purchase screen was launched with, reused to deliver both of its
        // results.
        int request = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        // the purchase screen takes no payment by itself
        shadowOf(activity).callOnActivityResult(request, Activity.RESULT_CANCELED, null);
        // The cancelled screen produces exactly one failure call.
        assertEquals(Arrays.asList("OnTransactionFailure 1 0"), Engine.calls);

        // store.pay builds the screen's OK result for this package, product and payload. The
        // success call ends with the purchase token, taken as the text after the last space.
        shadowOf(activity).callOnActivityResult(request, Activity.RESULT_OK, store.pay(activity.getPackageName(), GEM, "payload"));
        String success = Engine.calls.get(1);
        assertTrue(success, success.startsWith("OnTransactionSuccess " + GEM + " "));
        String token = success.substring(success.lastIndexOf(' ') + 1);

        Engine.calls.clear();
        activity.queryOwnedProducts();
        Host.await(() -> Engine.heard("OnFinishQueryOwnedItem"));
        // The owned item comes back with the same token, followed by one finish call.
        assertEquals(Arrays.asList("OnQueryOwnedItem " + GEM + " " + token, "OnFinishQueryOwnedItem"), Engine.calls);

        activity.consumeProduct(token);
        // Consumption finishes asynchronously, so the test polls the store until its in-app
        // purchase list is empty.
        Host.await(() -> store.getPurchases(3, activity.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());

        // a second purchase's screen carries its own product and payload
        activity.purchase("jp.gungho.cmg.pack", "payload-B");
        // The second screen's intent is read back from the intent sender the activity launched
        // last.
        Intent screen = shadowOf(((RoboIntentSender) shadowOf(activity).getLastIntentSenderRequest().intentSender)
                .getPendingIntent()).getSavedIntent();
        assertEquals("jp.gungho.cmg.pack", screen.getStringExtra("sku"));
        assertEquals("payload-B", screen.getStringExtra("developerPayload"));
    }
}
