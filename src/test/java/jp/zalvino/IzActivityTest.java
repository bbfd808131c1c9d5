package jp.zalvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.ActivityShadow.class, Engine.GameViewShadow.class})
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
        assertEquals(Arrays.asList("OnCreate", "OnStart", "OnResume"), Engine.calls);
    }

    /** Job 1: each lifecycle step reaches the engine. */
    @Test
    public void lifecycleStepsReachTheEngine() throws Exception {
        ActivityController<IzActivity> controller = Host.launch();
        Engine.calls.clear();
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        pause(controller);
        controller.stop().restart().resume();
        pause(controller);
        controller.stop().destroy();
        // the pause hook is handed the draw view itself
        assertEquals(Arrays.asList("OnConfigurationChanged", "OnPause IzGameView", "OnStop", "OnRestart", "OnStart",
                "OnResume", "OnPause IzGameView", "OnStop", "OnDestroy"), Engine.calls);
    }

    /** The draw view hands the pause to the engine on its GL thread. */
    private static void pause(ActivityController<IzActivity> controller) throws InterruptedException {
        int heard = Engine.calls.size();
        controller.pause();
        Host.await(() -> Engine.calls.size() > heard);
    }
}
