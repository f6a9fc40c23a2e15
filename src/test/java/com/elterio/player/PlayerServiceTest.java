package com.elterio.player;

import android.graphics.Bitmap;
import android.os.SystemClock;

import com.elterio.player.start.SampleDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * PlayerBridge with the real PlayerService bound. The bridge's public names stay as written, so
 * each call below reaches the service method that its body calls.
 */
public class PlayerServiceTest extends AppTest {

    @Before
    public void bind() {
        PlayerBridge.bind(app);
        SampleDevice.settle();
    }

    @After
    public void unbind() {
        PlayerBridge.unbind(app);
    }

    @Test
    public void queuesSongsAndPlaysFromAnIndex() {
        PlayerBridge.removeSongsAt(Arrays.asList(blue, amber), 1);
        PlayerBridge.addSong(paper);
        SampleDevice.settle();
        assertEquals(amber, PlayerBridge.getCurrentSong());
        assertTrue(PlayerBridge.isPlaying());
        assertEquals(1, PlayerBridge.getDuration());
        assertEquals(Arrays.asList(blue, amber, paper), PlayerBridge.getQueue());

        // Inserted before the current song, which keeps playing at its new index; playNext after it.
        PlayerBridge.insertSongs(Arrays.asList(paper), 0);
        PlayerBridge.removeSong(blue);
        SampleDevice.settle();
        assertEquals(Arrays.asList(paper, blue, amber, blue, paper), PlayerBridge.getQueue());
        assertEquals(2, PlayerBridge.getDuration());
        assertEquals(amber, PlayerBridge.getCurrentSong());
    }

    @Test
    public void pausesAndResumes() {
        PlayerBridge.removeSongsAt(Arrays.asList(blue), 0);
        SampleDevice.settle();
        SystemClock.sleep(1000);
        PlayerBridge.resetPlayer();
        SampleDevice.settle();
        assertTrue(PlayerBridge.isPaused());
        assertFalse(PlayerBridge.isPlaying());
        int position = PlayerBridge.getCurrentIndex();
        SystemClock.sleep(1000);
        assertEquals(position, PlayerBridge.getCurrentIndex());

        PlayerBridge.previous();
        SampleDevice.settle();
        assertTrue(PlayerBridge.isPlaying());
        assertFalse(PlayerBridge.isPaused());
    }

    @Test
    public void goesOnAtTheEndOfASongAndStopsAfterTheLastUnlessRepeating() {
        PlayerBridge.removeSongsAt(Arrays.asList(blue, paper), 0);
        SampleDevice.settle();
        SystemClock.sleep(180000);
        SampleDevice.settle();
        assertEquals(paper, PlayerBridge.getCurrentSong());

        PlayerBridge.play();
        SampleDevice.settle();
        assertFalse(PlayerBridge.isPlaying());

        PlayerBridge.stop();
        PlayerBridge.resume();
        SampleDevice.settle();
        assertTrue(PlayerBridge.isLooping());
        assertEquals(paper, PlayerBridge.getCurrentSong());
        PlayerBridge.play();
        SampleDevice.settle();
        assertEquals(blue, PlayerBridge.getCurrentSong());
        assertTrue(PlayerBridge.isPlaying());
    }

    @Test
    public void replacesAndClearsTheQueue() {
        PlayerBridge.removeSongsAt(Arrays.asList(blue, amber), 0);
        PlayerBridge.removeSongs(new java.util.ArrayList<>(Arrays.asList(paper, blue)));
        SampleDevice.settle();
        assertEquals(Arrays.asList(paper, blue), PlayerBridge.getQueue());
        assertEquals(blue, PlayerBridge.getCurrentSong());
        assertEquals(1, PlayerBridge.getDuration());

        PlayerBridge.release();
        SampleDevice.settle();
        assertTrue(PlayerBridge.getQueue().isEmpty());
        assertNull(PlayerBridge.getCurrentSong());
        assertFalse(PlayerBridge.isPlaying());
    }

    @Test
    public void coverComesFromTheAlbumInTheMediaStore() throws Exception {
        File art = new File(app.getCacheDir(), "tides.png");
        try (InputStream in = app.getResources().openRawResource(R.drawable.art_default)) {
            Files.copy(in, art.toPath());
        }
        SampleDevice.addAlbum(app, 10, "Tides", art.getPath());
        PlayerBridge.removeSongsAt(Arrays.asList(blue, paper), 0);
        SampleDevice.settle();
        Bitmap cover = PlayerBridge.getCover();
        assertNotNull(cover);
        assertEquals(96, cover.getWidth());
        assertEquals(128, PlayerBridge.getThumbnail().getWidth());

        // The REFRESH of the next song clears the bridge's cache: Night Shift has no cover.
        PlayerBridge.play();
        SampleDevice.settle();
        assertEquals(paper, PlayerBridge.getCurrentSong());
        assertNull(PlayerBridge.getCover());
    }
}
