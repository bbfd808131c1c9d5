/*
 * Covers the activity's system helpers: font measuring, the data partition's free and total space,
 * the fatal error dialog, the clipboard, and device values. The device values include UUIDs, a
 * nanosecond clock, locale, user agent and opening a browser. setUp registers block counts for the
 * data directory with ShadowStatFs before launch, so the storage calls read known numbers. The
 * font test installs ScaledFont, whose metrics scale with text size, and the Japanese test sets
 * its locale through Config qualifiers.
 */
package jp.zalvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPaint;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.UUID;

/** Jobs 12, 13 and 21 to 23: fonts, storage, the fatal error dialog, the clipboard, the device. */
@RunWith(RobolectricTestRunner.class)
public class SystemTest {
    private IzActivity activity;

    @Before
    public void setUp() {
        // 1000 blocks in total, 300 free and 200 available. The activity's free size must be the
        // 200 available blocks times ShadowStatFs.BLOCK_SIZE.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 200);
        activity = Host.launch().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A font whose line is 1.25 times its size: Robolectric's own Paint measures no font. */
    @Implements(Paint.class)
    public static class ScaledFont extends ShadowPaint {
        @Implementation
        protected float getFontMetrics(Paint.FontMetrics metrics) {
            // top is minus the size and bottom is a quarter of it, so the returned line height is
            // 1.25 times the size: 50 for size 40.
            metrics.top = -getTextSize();
            metrics.bottom = getTextSize() / 4;
            return metrics.bottom - metrics.top;
        }
    }

    @Test
    @Config(shadows = ScaledFont.class)
    public void fontSizesComeFromThePaintsMetrics() {
        Paint font = new Paint();
        font.setTextSize(40);
        // izFontGetBottom gives minus the top metric, which is the text size, 40 here.
        assertEquals(-font.getFontMetrics().top, activity.izFontGetBottom(font), 0f);
        assertEquals(40f, activity.izFontGetBottom(font), 0f);
        // the largest size below 40 whose line, 1.25 times the size, fits in 40 px
        assertEquals(32, activity.izFontGetSysSize(40));
    }

    @Test
    public void storageSizesAreTheDataPartitions() {
        StatFs data = new StatFs(Environment.getDataDirectory().getPath());
        // The call returns true, and afterwards the free size equals the available bytes rather
        // than the free blocks, while the total is the whole partition.
        assertTrue(activity.getLeftSpaceFileSystemForPath());
        assertEquals(data.getAvailableBytes(), activity.getLeftSpaceSystemFreeSize());
        assertEquals(data.getTotalBytes(), activity.getLeftSpaceSystemSize());
        assertEquals(200L * ShadowStatFs.BLOCK_SIZE, activity.getLeftSpaceSystemFreeSize());
    }

    @Test
    public void fatalErrorDialogShowsTheMessageAndOkSetsTheFlag() throws Exception {
        activity._izFatalErrorDialog("disk full");
        // The dialog is shown by posted work, so each poll idles the looper before looking for it.
        Host.await(() -> {
            idle();
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("disk full", shadowOf(dialog).getMessage().toString());
        // The flag stays false until the positive button is pressed.
        assertFalse(activity._izFatalErrorDialogIsOkPushed());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity._izFatalErrorDialogIsOkPushed());
    }

    @Test
    public void copiedTextIsOnTheClipboard() {
        // The copy is made by posted work, so the looper is idled before the primary clip is read.
        activity.copyToClipboard("friend code 1234");
        idle();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("friend code 1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void deviceAndSystemCalls() {
        String id = activity.createUUID();
        // Parsing and printing the id gives back the same text, so it is in the standard form; a
        // second call must give a different id.
        assertEquals(id, UUID.fromString(id).toString());
        assertNotEquals(id, activity.createUUID());
        long before = activity.currentNsec();
        // Idling for 250 ms advances Robolectric's clock, and currentNsec follows it exactly: 250
        // ms is 250,000,000 ns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(250_000_000L, activity.currentNsec() - before);

        // The default en-US locale is language 1, while ja is 0, as japaneseIsLanguageZero checks.
        assertEquals(1, activity.getSystemLocal());
        assertEquals("en", activity.getSystemLaunguge());
        assertEquals("US", activity.getSystemCountry());
        assertEquals(0, activity.getmStatusBarHeight());

        activity.setUserAgent("Game/1.0");
        // A null user agent leaves the earlier value in the http.agent system property.
        activity.setUserAgent(null);
        assertEquals("Game/1.0", System.getProperty("http.agent"));

        activity.openUrlByBrowser("https://example.test/news");
        // Opening a URL starts an ACTION_VIEW intent that carries that URL.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.test/news"), browser.getData());
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void japaneseIsLanguageZero() {
        assertEquals(0, activity.getSystemLocal());
        assertEquals("ja", activity.getSystemLaunguge());
        assertEquals("JP", activity.getSystemCountry());
    }
}
