/*
 * Drives the activity's movie player and background music under Robolectric, firing the video
 * view's prepared, completion and error listeners by hand and checking what the player reports
 * back. setUp launches the activity and gives every data source a 3000 ms duration with no
 * preparation delay. startMovie asks for a movie and takes the content frame's last child as its
 * video view. The music test passes in its own MediaPlayer objects so that their shadow state can
 * be read after each call.
 */
package jp.zalvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Jobs 10 and 11: the movie over the game, and background music. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private IzActivity activity;

    @Before
    public void setUp() {
        activity = Host.launch().get();
        // Robolectric's media player is told the media it plays
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    private static void idle() {
        // Runs every task queued on the main looper, so that work the activity posts to the UI
        // thread is done before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private VideoView startMovie() {
        activity.moviePlayerInit("file:///sdcard/op.mp4");
        // moviePlayerInit posts its view work, so the looper is idled before the view is looked
        // up; the movie's view is expected to be the last-added, topmost child of the content
        // frame.
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (VideoView) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void moviePlaysOnceReadyReportsSecondsAndIsReleasedAtItsEnd() throws Exception {
        cMoviePlayer player = activity.getMoviePlayer();
        VideoView video = startMovie();
        assertEquals("file:///sdcard/op.mp4", shadowOf(video).getVideoURIString());
        assertFalse(player.movieIsReady4play());
        // The volume is set before the prepared callback and is applied to the media player only
        // when prepared fires; 0.4 here reads back as 0.5 on the left channel.
        player.movieVolume(0.4f);
        MediaPlayer media = new MediaPlayer();
        // The listener the player put on the video view is called directly with a fresh
        // MediaPlayer, which makes the player ready.
        shadowOf(video).getOnPreparedListener().onPrepared(media);
        assertTrue(player.movieIsReady4play());
        assertEquals(0.5f, shadowOf(media).getLeftVolume(), 0f);

        player.movieStart();
        // movieStart reaches the view asynchronously, so the test waits until the view itself
        // reports playing.
        Host.await(video::isPlaying);
        assertTrue(player.movieIsPlaying());
        video.seekTo(5000);
        // A seek to 5000 ms reads back as 5 seconds, so the position is the view's milliseconds
        // divided by 1000.
        assertEquals(5f, player.movieGetCurPosInSec(), 0f);

        shadowOf(video).getOnCompletionListener().onCompletion(media);
        // After completion the player is stopped, counts the run as a success, and reports -1 as
        // its position.
        assertFalse(player.movieIsPlaying());
        assertTrue(player.movieIsSuccessfull());
        assertEquals(-1f, player.movieGetCurPosInSec(), 0f);
        // The view is hidden by posted work, so each poll idles the looper before checking for
        // GONE.
        Host.await(() -> {
            idle();
            return video.getVisibility() == View.GONE;
        });
    }

    @Test
    public void movieVolumeIsClampedAndAnErrorEndsTheMovieFailed() {
        cMoviePlayer player = activity.getMoviePlayer();
        VideoView video = startMovie();
        player.movieVolume(0.9f);
        MediaPlayer media = new MediaPlayer();
        shadowOf(video).getOnPreparedListener().onPrepared(media);
        // The volume is read again each time prepared fires. 0.9 reads back as 1 and -1 as 0,
        // which are the two ends of the range.
        assertEquals(1f, shadowOf(media).getLeftVolume(), 0f);
        player.movieVolume(-1f);
        shadowOf(video).getOnPreparedListener().onPrepared(media);
        assertEquals(0f, shadowOf(media).getLeftVolume(), 0f);

        // An error callback stops the movie and marks the run as not successful.
        shadowOf(video).getOnErrorListener().onError(media, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(player.movieIsPlaying());
        assertFalse(player.movieIsSuccessfull());
    }

    @Test
    public void bgmIsPreparedWithLoopAndVolumeAndStopReleasesIt() throws Exception {
        MediaPlayer asset = new MediaPlayer();
        // The asset form takes a file name and leaves the player prepared, looping as asked and at
        // the asked volume.
        activity.playBgmByMediaPlayer(asset, "bgm.ogg", true, 0.5f);
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(asset).getState());
        assertTrue(asset.isLooping());
        assertEquals(0.5f, shadowOf(asset).getLeftVolume(), 0f);

        MediaPlayer path = new MediaPlayer();
        activity.playBgmByMediaPlayerExtdl(path, "/data/dl/bgm.ogg", false, 0.25f);
        // The path form sets the given file path itself as the data source.
        assertEquals(DataSource.toDataSource("/data/dl/bgm.ogg"), shadowOf(path).getDataSource());
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(path).getState());
        assertFalse(path.isLooping());
        assertEquals(0.25f, shadowOf(path).getRightVolume(), 0f);

        // stopBgm releases the player, and Robolectric shows a released player in the END state.
        activity.stopBgm(asset);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(asset).getState());
    }
}
