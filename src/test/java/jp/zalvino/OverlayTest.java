/*
 * Checks the views the activity lays over its game view: a web view panel that slides in and out,
 * and a full-screen HTML view with a title and two buttons. It also checks how Back key presses
 * and taps are routed between these views and the engine. The engine's native entry points are
 * shadowed by Engine's classes, and the tests read their calls from Engine.calls and Engine.heard;
 * setUp clears the calls made during launch. Most activity calls post their view work, so the
 * tests idle the main looper before they read view state.
 */
package jp.zalvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Jobs 4, 6 and 7: the Back key, the web view panel and the full-screen HTML view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.ActivityShadow.class, Engine.GameViewShadow.class})
public class OverlayTest {
    // The page the panel and the full view open. A page started at any other address is handed to
    // an outside viewer, as webViewOpensOtherPagesOutside checks.
    private static final String PAGE = "http://127.0.0.1/page.html";
    private IzActivity activity;

    @Before
    public void setUp() {
        activity = Host.launch().get();
        Engine.calls.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup fullHtml() {
        // The full HTML view sits in the activity's private mHTMLVIEW field, so it is read by
        // reflection; its layout is the root group that find searches.
        return ReflectionHelpers.<FullHtmlView>getField(activity, "mHTMLVIEW").layout;
    }

    private void open(String page) {
        // The view counts as running only after flipIn's posted work has run, which is why the
        // helper ends by idling.
        activity.cFULLHTML_initWithTitle(page, "Notice", "Back", "Close");
        activity.cFULLHTML_flipIn();
        idle();
    }

    private void tap(View view) {
        // Taps the view's centre: its window location plus half its width and height, sent as a
        // down event then an up event through the activity, so the whole view tree sees the touch.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
    }

    /** The first view of the given type under the group, depth first. */
    private static <T extends View> T find(ViewGroup group, Class<T> type, int skip) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // skip counts down past earlier matches, so 0 gives the first match in depth-first
            // order and 1 gives the second.
            if (type.isInstance(child) && skip-- == 0) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type, skip);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void back() {
        // Sends a full key press, down then up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void webViewLoadsSlidesInAndOutAndIsRemoved() {
        activity.addWebView(10, 200, 300, 150, PAGE);
        idle();
        // The panel is expected at index 1 of mOverView.
        WebView web = (WebView) activity.mOverView.getChildAt(1);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // The panel stays hidden until its page has finished loading, and a slide asked for before
        // then moves it by 0.
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(0, activity.webViewPosUpd(1));
        shadowOf(web).getWebViewClient().onPageStarted(web, PAGE, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
        assertEquals(View.VISIBLE, web.getVisibility());
        // it shows on the line 4 px below the draw view, then slides a quarter of the way to 200 each call
        int start = activity.mOverView.getHeight() + 4;
        assertEquals(start, ((ViewGroup.MarginLayoutParams) web.getLayoutParams()).topMargin);
        // Worked example for an 800 px tall overlay: start is 804. The first step goes to 804 +
        // (200 - 804) / 4 = 653, and the call returns the distance moved, 804 - 653 = 151.
        float y = start + (200 - start) / 4f;
        assertEquals(start - Math.round(y), activity.webViewPosUpd(1));
        // The new margin is set by posted work, so the looper is idled before it is read.
        idle();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) web.getLayoutParams();
        assertEquals(Math.round(y), params.topMargin);
        assertEquals(10, params.leftMargin);
        assertEquals(300, params.width);
        // Each call moves the panel a quarter of the remaining way, so 100 calls bring the margin
        // to 200 and it stays there.
        for (int i = 0; i < 100; i++) {
            activity.webViewPosUpd(1);
        }
        idle();
        assertEquals(200, ((ViewGroup.MarginLayoutParams) web.getLayoutParams()).topMargin);

        // A negative argument slides the panel back out. The loop idles after every step and stops
        // as soon as the panel has left its parent.
        for (int i = 0; i < 100 && web.getParent() != null; i++) {
            activity.webViewPosUpd(-1);
            idle();
        }
        assertNull(web.getParent());
    }

    @Test
    public void webViewOpensOtherPagesOutside() {
        activity.addWebView(0, 0, 300, 150, PAGE);
        idle();
        WebView web = (WebView) activity.mOverView.getChildAt(1);
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://127.0.0.1/other.html", null);
        // A page started at another address produces an ACTION_VIEW intent for that address.
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/other.html"), outside.getData());
        // delWebView removes the panel through posted work, so the parent is checked only after
        // idling.
        activity.delWebView();
        idle();
        assertNull(web.getParent());
    }

    @Test
    public void aSlideQueuedAfterTheRemovalIsDropped() {
        activity.addWebView(0, 0, 300, 150, PAGE);
        idle();
        WebView web = (WebView) activity.mOverView.getChildAt(1);
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
        activity.delWebView();
        // A slide asked for after delWebView, but before the removal has run, still reports
        // movement. Once the looper runs, the panel is still removed.
        assertTrue(activity.webViewPosUpd(1) > 0);
        idle();
        assertNull(web.getParent());
    }

    @Test
    public void fullHtmlViewOpensWithItsTitleAndLabelsAndCloses() {
        activity.cFULLHTML_init();
        activity.cFULLHTML_initWithTitle(PAGE, "Notice", "Back", "Close");
        activity.cFULLHTML_flipIn();
        // flipIn only posts its work; the view reads as running after the idle.
        assertFalse(activity.cFULLHTML_isRunning());
        idle();
        assertTrue(activity.cFULLHTML_isRunning());
        assertEquals(View.VISIBLE, fullHtml().getVisibility());
        // Button 0 carries the back label, the auto-fitting text view carries the title, and
        // button 1 carries the close label.
        assertEquals("Back", find(fullHtml(), Button.class, 0).getText().toString());
        assertEquals("Notice", find(fullHtml(), AutoFitTextView.class, 0).getText().toString());
        assertEquals("Close", find(fullHtml(), Button.class, 1).getText().toString());
        assertEquals(PAGE, shadowOf(find(fullHtml(), WebView.class, 0)).getLastLoadedUrl());

        // Release hides the view but keeps it in the tree, with visibility GONE.
        activity.cFULLHTML_release();
        idle();
        assertFalse(activity.cFULLHTML_isRunning());
        assertEquals(View.GONE, fullHtml().getVisibility());
    }

    @Test
    public void backGoesToTheEngineOrToTheOpenFullHtmlView() {
        back();
        // With nothing open, both key events go to the engine with the Back key code, 4.
        assertEquals(Arrays.asList("OnKeyDown 4", "OnKeyUp 4"), Engine.calls);

        open(PAGE);
        WebView web = find(fullHtml(), WebView.class, 0);
        // a link followed inside the view
        shadowOf(web).pushEntryToHistory(PAGE);
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/next.html");
        Engine.calls.clear();
        // The first Back press goes back one page in the view's history and keeps the view open.
        // The second press, with no earlier page left, closes the view, and neither press reaches
        // the engine.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(PAGE, web.getOriginalUrl());
        assertTrue(activity.cFULLHTML_isRunning());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.cFULLHTML_isRunning());
        assertEquals(View.GONE, fullHtml().getVisibility());
        assertFalse(Engine.heard("OnKeyDown"));

        // reopened with another page: the earlier opening's pages are gone
        open("http://127.0.0.1/other.html");
        // The history now holds only the new page, so one Back press closes the view instead of
        // going back to pages from the earlier opening.
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/other.html");
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1/other.html");
        back();
        assertFalse(activity.cFULLHTML_isRunning());
    }

    @Test
    public void theOpenViewLiesAboveAFieldAndLetsNoTapThrough() {
        // A text field is added first, so the test can check that the opened view is stacked above
        // it.
        activity.textFieldAdd(0, 0, 1, 1, 20, "", "", 0, true);
        activity.textFieldSetPosition(0, 0);
        idle();
        View field = activity.mOverView.getChildAt(1);
        open(PAGE);
        // The opened view must be the last, topmost child of mOverView.
        assertEquals(fullHtml(), activity.mOverView.getChildAt(activity.mOverView.getChildCount() - 1));
        // A tap on the title must not reach the engine as a touch and must not give focus to the
        // field beneath.
        tap(find(fullHtml(), AutoFitTextView.class, 0));
        assertFalse(Engine.heard("Touch"));
        assertFalse(field.hasFocus());
    }
}
