package jp.zalvino;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The engine's side in tests: records each native call that reaches it, as "name arg arg...".
 */
public final class Engine {
    static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private Engine() {
    }

    static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name);
        for (Object arg : args) {
            call.append(' ').append(arg);
        }
        calls.add(call.toString());
    }

    /** Whether a recorded call starts with the given text. */
    static boolean heard(String prefix) {
        synchronized (calls) {
            return calls.stream().anyMatch(c -> c.startsWith(prefix));
        }
    }

    @Implements(IzActivity.class)
    public static class ActivityShadow extends ShadowActivity {
        @Implementation protected void izActivityOnStart(Object thiz) { record("OnStart"); }
        @Implementation protected void izActivityOnStop(Object thiz) { record("OnStop"); }
        @Implementation protected void izActivityOnRestart(Object thiz) { record("OnRestart"); }
        @Implementation protected void izActivityOnConfigurationChanged(Object thiz) { record("OnConfigurationChanged"); }
        @Implementation protected void izActivityOnCreate(Object thiz) { record("OnCreate"); }
        @Implementation protected void izActivityOnResume(Object thiz) { record("OnResume"); }
        @Implementation protected void izActivityOnKeyDown(Object thiz, int keyCode) { record("OnKeyDown", keyCode); }
        @Implementation protected void izActivityOnKeyUp(Object thiz, int keyCode) { record("OnKeyUp", keyCode); }
        @Implementation protected void izActivityOnDestroy(Object thiz) { record("OnDestroy"); }
        @Implementation protected void izActivityOnSocialLoggedIn(Object thiz) { record("OnSocialLoggedIn"); }
        @Implementation protected void izActivityOnSocialCancelled(Object thiz) { record("OnSocialCancelled"); }
        @Implementation protected void izActivityOnSocialError(Object thiz, int errorId) { record("OnSocialError", errorId); }
        @Implementation protected void izActivityOnQRCode(Object thiz, String code) { record("OnQRCode", code); }

        @Implementation
        protected void izActivityOnProductIdReceived(Object thiz, String productId, String title, String description,
                String price, String priceCurrencyCode, long priceAmountMicros) {
            record("OnProductIdReceived", productId, title, description, price, priceCurrencyCode, priceAmountMicros);
        }

        @Implementation protected void izActivityOnProductIdSuccess(Object thiz) { record("OnProductIdSuccess"); }
        @Implementation protected void izActivityOnProductIdFailure(Object thiz) { record("OnProductIdFailure"); }

        @Implementation
        protected void izActivityOnQueryOwnedItem(Object thiz, String productId, String transactionData, String token,
                String purchaseId) {
            record("OnQueryOwnedItem", productId, purchaseId);
        }

        @Implementation
        protected void izActivityOnTransactionSuccess(Object thiz, String productId, String transactionData,
                String token, String purchaseId) {
            record("OnTransactionSuccess", productId, purchaseId);
        }

        @Implementation
        protected void izActivityOnTransactionFailure(Object thiz, int failure, int transaction) {
            record("OnTransactionFailure", failure, transaction);
        }

        @Implementation protected void izActivityOnFinishQueryOwnedItem(Object thiz) { record("OnFinishQueryOwnedItem"); }
        @Implementation protected void izActivityOnCameraPermission(Object thiz, int result) { record("OnCameraPermission", result); }
    }

    @Implements(IzGameView.class)
    public static class GameViewShadow extends ShadowGLSurfaceView {
        @Implementation protected void izGameViewOnCreated(Object gameView, Object surface) { record("OnCreated"); }

        @Implementation
        protected void izGameViewOnChanged(Object gameView, Object surface, int width, int height) {
            record("OnChanged", width, height);
        }

        @Implementation protected void izGameViewOnDrawFrame(Object gameView, Object surface) { record("OnDrawFrame"); }

        @Implementation
        protected void izGameViewOnTouchBegan(Object v, int pointerNum, int pointerId, float x, float y, float p) {
            record("TouchBegan", pointerNum, pointerId, x, y);
        }

        @Implementation
        protected void izGameViewOnTouchMoved(Object v, int pointerNum, int pointerId, float x, float y, float p) {
            record("TouchMoved", pointerNum, pointerId, x, y);
        }

        @Implementation
        protected void izGameViewOnTouchCancelled(Object v, int pointerNum, int pointerId, float x, float y, float p) {
            record("TouchCancelled", pointerNum, pointerId, x, y);
        }

        @Implementation
        protected void izGameViewOnTouchEnded(Object v, int pointerNum, int pointerId, float x, float y, float p) {
            record("TouchEnded", pointerNum, pointerId, x, y);
        }

        @Implementation protected void izActivityOnPause(Object gameView) { record("OnPause", gameView.getClass().getSimpleName()); }
    }
}
