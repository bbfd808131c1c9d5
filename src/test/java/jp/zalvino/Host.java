package jp.zalvino;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StoreStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * The host's part: the store app serves its billing service, and Android launches IzActivity.
 */
final class Host {
    private Host() {
    }

    /** Registers the store stand-in for the billing bind intent, as the store app would serve it. */
    static StoreStandIn registerStore() {
        Application app = RuntimeEnvironment.getApplication();
        StoreStandIn store = new StoreStandIn(app);
        Intent bind = new Intent(StoreStandIn.BIND_ACTION).setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", StoreStandIn.class.getName()), store);
        return store;
    }

    /** Waits, ten seconds at most, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // counted in sleeps: Robolectric's clock, which System's time calls read here, stands still
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 1000) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Launches IzActivity through create, start and resume. */
    static ActivityController<IzActivity> launch() {
        Engine.calls.clear();
        ActivityController<IzActivity> controller = Robolectric.buildActivity(IzActivity.class);
        controller.create().start().resume().visible().windowFocusChanged(true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return controller;
    }
}
