/*
 * Exercises PlayerBridge against a bound player service under Robolectric, covering queue edits,
 * play and pause state, pause and resume position, skipping and moving on at a song's end, removal
 * and release, and cover art. Each test runs between bind() and unbind(). SampleDevice.settle()
 * follows every bridge call whose effect is asserted, so assertions read the state after the
 * service has acted. position() bypasses the bridge and asks the service's binder directly.
 */
package com.elterio.player;

import android.graphics.Bitmap;
import android.os.SystemClock;

import com.elterio.player.start.SampleDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * PlayerBridge with the real PlayerService bound: each call reaches the service method of its own
 * name.
 */
public class PlayerServiceTest extends AppTest {

    @Before
    public void bind() {
        PlayerBridge.bind(app);
        // Settled once after binding, so a test's first bridge call meets a connected service.
        SampleDevice.settle();
    }

    @After
    public void unbind() {
        PlayerBridge.unbind(app);
    }

    @Test
    public void queuesRemovesAndPlaysFromAnIndex() {
        // Index 1 starts amber, and addSong appends paper, giving [blue, amber, paper] with amber
        // still current; 200000 is the duration the test expects for amber.
        PlayerBridge.setQueue(Arrays.asList(blue, amber), 1);
        PlayerBridge.addSong(paper);
        SampleDevice.settle();
        assertEquals(amber, PlayerBridge.getCurrentSong());
        assertTrue(PlayerBridge.isPlaying());
        assertEquals(1, PlayerBridge.getCurrentIndex());
        assertEquals(200000, PlayerBridge.getDuration());
        assertEquals(Arrays.asList(blue, amber, paper), PlayerBridge.getQueue());
        assertEquals(3, PlayerBridge.getQueueSize());

        // Inserted or taken out before the current song, which keeps playing at its new index.
        PlayerBridge.insertSongs(Arrays.asList(paper), 0);
        PlayerBridge.removeSong(blue);
        PlayerBridge.removeAt(0);
        SampleDevice.settle();
        // Traced: inserting paper at 0 gives [paper, blue, amber, paper] with amber at 2; removing
        // blue gives [paper, amber, paper] with amber at 1; removeAt(0) leaves [amber, paper] with
        // amber at 0.
        assertEquals(Arrays.asList(amber, paper), PlayerBridge.getQueue());
        assertEquals(0, PlayerBridge.getCurrentIndex());
        assertEquals(amber, PlayerBridge.getCurrentSong());

        // A song that is still loading does not turn shuffle on.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(blue.path), new ShadowMediaPlayer.MediaInfo(180000, -1));
        PlayerBridge.setQueue(Arrays.asList(blue), 0);
        SampleDevice.settle();
        assertFalse(PlayerBridge.isPlaying());
        assertFalse(PlayerBridge.isShuffling());
    }

    @Test
    public void pausesAndResumesFromThePosition() throws Exception {
        PlayerBridge.setQueue(Arrays.asList(blue), 0);
        SampleDevice.settle();
        // Under Robolectric this sleep advances the test clock, so the position read after pause
        // is at least 1000 ms.
        SystemClock.sleep(1000);
        PlayerBridge.pause();
        SampleDevice.settle();
        assertTrue(PlayerBridge.isPaused());
        assertFalse(PlayerBridge.isPlaying());
        int position = position();
        assertTrue(position >= 1000);
        SystemClock.sleep(1000);
        // A further second while paused must leave the position unchanged.
        assertEquals(position, position());

        PlayerBridge.resume();
        SampleDevice.settle();
        assertTrue(PlayerBridge.isPlaying());
        assertFalse(PlayerBridge.isPaused());
        // Resume continues from the paused position rather than restarting at 0.
        assertTrue(position() >= position);
    }

    @Test
    public void skipsStopsAndGoesOnAtTheEndOfASong() {
        PlayerBridge.setQueue(Arrays.asList(blue, paper), 0);
        // next() is called before any settle, so it must act on the queue that setQueue has just
        // set.
        PlayerBridge.next();
        SampleDevice.settle();
        assertEquals(paper, PlayerBridge.getCurrentSong());
        assertTrue(PlayerBridge.isPlaying());
        PlayerBridge.previous();
        SampleDevice.settle();
        assertEquals(blue, PlayerBridge.getCurrentSong());

        PlayerBridge.stop();
        SampleDevice.settle();
        assertFalse(PlayerBridge.isPlaying());
        assertFalse(PlayerBridge.isLooping());
        // After stop, play starts the current song again rather than moving on.
        PlayerBridge.play();
        SampleDevice.settle();
        assertEquals(blue, PlayerBridge.getCurrentSong());
        assertTrue(PlayerBridge.isPlaying());

        // 180000 ms is blue's length as this test expects, so its end advances to paper.
        SystemClock.sleep(180000);
        SampleDevice.settle();
        assertEquals(paper, PlayerBridge.getCurrentSong());
        SystemClock.sleep(150000);
        SampleDevice.settle();
        // paper is the last song, so its end stops playback without wrapping back to blue.
        assertFalse(PlayerBridge.isPlaying());
    }

    @Test
    public void removesSongsAndReleasesThePlayer() {
        PlayerBridge.setQueue(Arrays.asList(blue, amber, paper), 1);
        // Current index 1 (amber): removing the songs before and after it leaves [amber] at index
        // 0.
        PlayerBridge.removeSongs(new java.util.ArrayList<>(Arrays.asList(paper, blue)));
        SampleDevice.settle();
        assertEquals(Arrays.asList(amber), PlayerBridge.getQueue());
        assertEquals(amber, PlayerBridge.getCurrentSong());
        assertEquals(0, PlayerBridge.getCurrentIndex());

        PlayerBridge.release();
        SampleDevice.settle();
        assertFalse(PlayerBridge.isPlaying());
        // Release stops playback, but the bridge still reports the queue.
        assertEquals(Arrays.asList(amber), PlayerBridge.getQueue());

        PlayerBridge.unbind(app);
        // Once unbound, the bridge reports an empty queue.
        assertEquals(0, PlayerBridge.getQueueSize());
    }

    private int position() throws Exception {
        // Binds with a null intent and wraps the returned binder through the AIDL stub, reading
        // the position without going through PlayerBridge.
        return IPlayerService.Stub.asInterface(service.onBind(null)).getPosition();
    }

    @Test
    public void coverComesFromTheAlbumInTheMediaStore() throws Exception {
        File art = new File(app.getCacheDir(), "tides.png");
        try (InputStream in = app.getResources().openRawResource(R.drawable.art_default)) {
            Files.copy(in, art.toPath());
        }
        // Copies a bundled drawable to a real file and registers it as the art of album 10,
        // "Tides", so the media store has a cover to find.
        SampleDevice.addAlbum(app, 10, "Tides", art.getPath());
        PlayerBridge.setQueue(Arrays.asList(blue, paper), 0);
        SampleDevice.settle();
        Bitmap cover = PlayerBridge.getCover();
        assertNotNull(cover);
        assertEquals(96, cover.getWidth());
        // The test expects a cover 96 px wide and a thumbnail 128 px wide from the same image.
        assertEquals(128, PlayerBridge.getThumbnail().getWidth());

        // The REFRESH of the next song clears the bridge's cache: Night Shift has no cover.
        PlayerBridge.next();
        SampleDevice.settle();
        assertEquals(paper, PlayerBridge.getCurrentSong());
        assertNull(PlayerBridge.getCover());
    }
}
