package jp.zalvino;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: does the host's part and runs the real activity under Robolectric, printing what
 * came up. Run it with: mvn -B test -Dtest=IzStart
 */
@RunWith(RobolectricTestRunner.class)
public class IzStart {

    @Test
    public void start() {
        Host.registerStore();
        ActivityController<IzActivity> controller = Host.launch();
        IzActivity activity = controller.get();

        System.out.println("started: " + activity.getClass().getName());
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            System.out.println("  view: " + content.getChildAt(i).getClass().getSimpleName());
        }
        Thread manager = ReflectionHelpers.getField(activity, "mBgDlMan");
        System.out.println("  download manager running: " + manager.isAlive());
        System.out.println("  store bound: " + (activity.mService != null));

        controller.pause().stop().destroy();
        System.out.println("stopped: destroyed " + activity.isDestroyed());
    }
}
