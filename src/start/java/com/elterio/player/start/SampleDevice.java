/*
 * The device's parts under Robolectric, for the start and the tests: the media store's rows, the
 * media that MediaPlayer plays, and the binding of the real PlayerService, filled with data made
 * here; and the wait for the app's background work.
 */
package com.elterio.player.start;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.provider.MediaStore;

import com.elterio.player.PlayerService;
import com.elterio.player.media.Song;
import com.elterio.player.prefs.BackgroundTask;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public class SampleDevice {

    /**
     * Registers the media store and makes the player service bindable, as the device would.
     */
    public static PlayerService install(Application app) {
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        PlayerService service = Robolectric.setupService(PlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), service.onBind(null));
        return service;
    }

    /**
     * Adds a song to the media store, and its media, which plays for the given time, to
     * MediaPlayer.
     */
    public static Song addSong(Context context, long id, String title, String artist, String album, long albumId, int durationMs) {
        String path = "/storage/emulated/0/Music/" + id + ".mp3";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media._ID, id);
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        values.put(MediaStore.Audio.Media.DATA, path);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return new Song(id, title, artist, album, albumId, path);
    }

    public static void addAlbum(Context context, long albumId, String album, String artPath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Albums._ID, albumId);
        values.put(MediaStore.Audio.Albums.ALBUM, album);
        values.put(MediaStore.Audio.Albums.ALBUM_ART, artPath);
        context.getContentResolver().insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Runs the main thread's work of the next frame and waits for the commands queued on
     * BackgroundTask, until neither has any left.
     */
    public static void settle() {
        for (int round = 0; round < 4; round++) {
            final CountDownLatch done = new CountDownLatch(1);
            new BackgroundTask(new BackgroundTask.TaskAction() {
                @Override
                public void run() {
                    done.countDown();
                }
            }, null);
            try {
                done.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        }
    }

    /**
     * Settles until the condition holds, for work on threads of its own such as an AsyncTask.
     */
    public static void settleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        settle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            settle();
        }
    }
}
