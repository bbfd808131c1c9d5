package jp.zalvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Jobs 2 and 3: touches and the drawing surface's callbacks reach the engine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.ActivityShadow.class, Engine.GameViewShadow.class})
public class GameViewTest {

    /** An event of the given action for pointers (id, x, y) in order. */
    private static MotionEvent event(int action, float[]... pointers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers.length];
        for (int i = 0; i < pointers.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = (int) pointers[i][0];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = pointers[i][1];
            coords[i].y = pointers[i][2];
        }
        return MotionEvent.obtain(0, 0, action, pointers.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static IzGameView drawView(IzActivity activity) {
        return (IzGameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void twoFingerTouchReachesTheEngine() {
        IzGameView view = drawView(Host.launch().get());
        Engine.calls.clear();
        float[] a = {0, 10, 20};
        float[] b = {1, 30, 40};
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        assertTrue(view.onTouchEvent(event(MotionEvent.ACTION_DOWN, a)));
        view.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | second, a, b));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, new float[] {0, 11, 21}, new float[] {1, 31, 41}));
        view.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | second, a, b));
        view.onTouchEvent(event(MotionEvent.ACTION_UP, a));
        view.onTouchEvent(event(MotionEvent.ACTION_CANCEL, a, b));
        assertEquals(Arrays.asList("TouchBegan 1 0 10.0 20.0", "TouchBegan 2 1 30.0 40.0",
                "TouchMoved 2 0 11.0 21.0", "TouchMoved 2 1 31.0 41.0", "TouchEnded 2 1 30.0 40.0",
                "TouchEnded 1 0 10.0 20.0", "TouchCancelled 2 0 10.0 20.0", "TouchCancelled 2 1 30.0 40.0"),
                Engine.calls);
    }

    @Test
    public void touchDownTakesFocusOnlyWhileAutoFocusChangeIsOn() {
        IzActivity activity = Host.launch().get();
        IzGameView view = drawView(activity);
        activity.textFieldAdd(0, 0, 1, 0.1f, 20, "", "", 0, true);
        shadowOf(Looper.getMainLooper()).idle();
        View field = activity.mOverView.getChildAt(1);

        assertTrue(field.requestFocus());
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, new float[] {0, 5, 5}));
        assertTrue(view.hasFocus());

        activity.setEditTextEnableAutoHide(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(field.requestFocus());
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, new float[] {0, 5, 5}));
        assertFalse(view.hasFocus());
        assertTrue(field.hasFocus());
    }

    /** Job 3: the renderer's callbacks; the renderer itself is the engine's. */
    @Test
    public void surfaceCallbacksReachTheEngine() {
        IzGameView view = drawView(Host.launch().get());
        Engine.calls.clear();
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 320, 480);
        view.onDrawFrame(null);
        assertEquals(Arrays.asList("OnCreated", "OnChanged 320 480", "OnDrawFrame"), Engine.calls);
    }
}
