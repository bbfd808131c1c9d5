package jp.zalvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IzActivityTest {

    /** Job 1: the draw view and the overlay come up, the download manager runs, the store is bound. */
    @Test
    public void starts() {
        Host.registerStore();
        IzActivity activity = Host.launch().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof IzGameView);
        assertEquals(activity.mOverView, content.getChildAt(1));
        assertEquals(View.GONE, ((FrameLayout) activity.mOverView).getChildAt(0).getVisibility());
        assertTrue(((Thread) ReflectionHelpers.getField(activity, "mBgDlMan")).isAlive());
        assertNotNull(activity.mService);
    }
}
