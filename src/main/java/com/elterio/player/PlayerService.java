/*
 * Keeps a song queue and one lazily created MediaPlayer, and changes both only on the main thread.
 * playIndex resets the player, gives it the song's path and prepares it asynchronously; onPrepared
 * starts it, and onCompletion moves on through next. The flags prepared, paused and buffering
 * track the player. Every change of state goes through changed, which keeps the service in the
 * foreground while a song plays and gathers the REFRESH broadcasts. Queue edits keep currentIndex
 * on the song that plays, while the getters answer at once on the calling thread.
 */
package com.elterio.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;

import com.elterio.player.activity.LibraryActivity;
import com.elterio.player.media.Song;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the queue with a MediaPlayer. The binder's commands may come from any thread: each is
 * handed to the main thread, where the player and the queue live, in the order it came. Every
 * change of song or of state sends the ordered broadcast com.elterio.player.REFRESH.
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private static final String CHANNEL = "playback";
    private static final int NOTIFICATION_ID = 1;
    /**
     * Width and height, in pixels, of the square that getThumbnail scales the cover to.
     */
    private static final int THUMBNAIL_SIZE = 128;

    /**
     * Every binder command is posted here, so commands run one at a time on the main thread, in
     * the order they were posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<Song> queue = new ArrayList<>();
    private MediaPlayer player;
    private Song current;
    /**
     * Position of current in the queue, or -1 for none; next and previous count from it.
     */
    private int currentIndex = -1;
    /**
     * Volume in percent; 100 gives the player a gain of 1.0f.
     */
    private int volume = 100;
    /**
     * True from onPrepared until the next reset or release; the player may be sought, paused and
     * asked for its position only while this holds.
     */
    private boolean prepared;
    private boolean paused;
    private boolean repeating;
    /**
     * True between prepareAsync and onPrepared.
     */
    private boolean buffering;
    /**
     * Set while sendRefresh is posted but has not yet run, so that further calls to changed post
     * nothing more.
     */
    private boolean refreshPending;

    /**
     * The changes made in one turn of the main thread go out as one REFRESH, and each REFRESH is
     * sent after the one before has been handed on.
     */
    private final Runnable sendRefresh = new Runnable() {
        @Override
        public void run() {
            // Cleared before sending, so a change made after this point posts a new REFRESH
            // instead of being lost.
            refreshPending = false;
            sendOrderedBroadcast(new Intent("com.elterio.player.REFRESH"), null);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Creates the player on first use, and again after releasePlayer, registering this service for
     * its prepared and completion callbacks.
     */
    private MediaPlayer player() {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
        }
        return player;
    }

    /**
     * Loads the song at that index of the queue and starts it once prepared; an index outside the
     * queue stops playback.
     */
    private void playIndex(int index) {
        if (index < 0 || index >= queue.size()) {
            stopPlayback();
            return;
        }
        currentIndex = index;
        current = queue.get(index);
        MediaPlayer mediaPlayer = player();
        // Reset drops the song that was playing, so the player can take a new data source.
        mediaPlayer.reset();
        prepared = false;
        paused = false;
        try {
            mediaPlayer.setDataSource(current.path);
            buffering = true;
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // A path that cannot be read leaves the song current, with prepared false, so it does
            // not play.
            buffering = false;
        }
        changed();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        buffering = false;
        prepared = true;
        // Applies the stored volume, since setVolume reaches only a player that exists when it is
        // called.
        mediaPlayer.setVolume(volume / 100f, volume / 100f);
        mediaPlayer.start();
        changed();
    }

    /**
     * Goes on to the next song; after the last, starts again from the first when repeating, or
     * stops.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        next();
    }

    /**
     * With a queue of 3 and currentIndex 2, a repeating queue goes to index 0; otherwise playback
     * stops and currentIndex stays at 2.
     */
    private void next() {
        if (currentIndex + 1 < queue.size()) {
            playIndex(currentIndex + 1);
        } else if (repeating) {
            playIndex(0);
        } else {
            stopPlayback();
        }
    }

    /**
     * Takes the song at that index out of the queue; an index outside it changes nothing. The song
     * that plays goes on, and the one that followed it comes next.
     */
    private void removeIndex(int index) {
        if (index < 0 || index >= queue.size()) {
            return;
        }
        queue.remove(index);
        // Example: with currentIndex 3, removing index 1 or index 3 leaves it at 2. After removing
        // index 3, next plays index 3, the song that followed the removed one.
        if (index <= currentIndex) {
            currentIndex--;
        }
    }

    /**
     * Stops the song; it stays the current one, and play starts it again.
     */
    private void stopPlayback() {
        if (player != null) {
            // The player is kept after a reset, so playIndex can reuse it.
            player.reset();
        }
        prepared = false;
        paused = false;
        buffering = false;
        changed();
    }

    /**
     * Frees the player; the next song creates a new one.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        paused = false;
        buffering = false;
    }

    /**
     * A song counts as playing only once it is prepared, so it does not count while it buffers.
     */
    private boolean playing() {
        return prepared && !paused;
    }

    private void changed() {
        // In the foreground, the notification is built again on each change, so it shows the new
        // song; leaving the foreground removes it.
        if (playing()) {
            startForeground(NOTIFICATION_ID, notification());
        } else {
            stopForeground(true);
        }
        // Several changes in one turn, such as a stop followed by a new song, post sendRefresh
        // only once.
        if (!refreshPending) {
            refreshPending = true;
            handler.post(sendRefresh);
        }
    }

    /**
     * The playback notification; a tap opens the now playing screen through LibraryActivity.
     */
    private Notification notification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL, getString(R.string.playback), NotificationManager.IMPORTANCE_LOW));
        }
        Intent intent = new Intent(this, LibraryActivity.class);
        intent.putExtra("com.elterio.drmp.LibraryActivity.GOTOPLAYING", true);
        // Request code 0 with FLAG_UPDATE_CURRENT updates the extras of an existing PendingIntent
        // instead of making another one.
        PendingIntent content = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.art_default)
                .setContentTitle(current.title)
                .setContentText(current.artist)
                .setContentIntent(content)
                .setOngoing(true)
                .build();
    }

    /**
     * The cover of the current song's album in the media store, or null where there is none.
     */
    private Bitmap albumArt() {
        if (current == null) {
            return null;
        }
        // Reads the ALBUM_ART column, a file path, from the album row with the song's albumId.
        Cursor cursor = getContentResolver().query(
                ContentUris.withAppendedId(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, current.albumId),
                new String[]{MediaStore.Audio.Albums.ALBUM_ART}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Null when the row is missing, when it has no path or when the file does not decode.
            return cursor.moveToFirst() && cursor.getString(0) != null ? BitmapFactory.decodeFile(cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }

    private final IPlayerService.Stub binder = new IPlayerService.Stub() {

        @Override
        public void pause() {
            // Only a song that is prepared and not paused can be paused; any other state ignores
            // the call.
            handler.post(new Runnable() {
                public void run() {
                    if (playing()) {
                        player.pause();
                        paused = true;
                        changed();
                    }
                }
            });
        }

        @Override
        public void resume() {
            handler.post(new Runnable() {
                public void run() {
                    // paused is only set on a prepared player, so player is not null here unless
                    // release came in between.
                    if (paused) {
                        player.start();
                        paused = false;
                        changed();
                    }
                }
            });
        }

        /**
         * Plays the song before the current one; the first song starts again.
         */
        @Override
        public void previous() {
            handler.post(new Runnable() {
                public void run() {
                    // Example: from index 0, or from -1 when no song is current, this plays index
                    // 0.
                    playIndex(Math.max(currentIndex - 1, 0));
                }
            });
        }

        @Override
        public void removeAt(final int index) {
            handler.post(new Runnable() {
                public void run() {
                    removeIndex(index);
                }
            });
        }

        @Override
        public void remove(final Song song) {
            handler.post(new Runnable() {
                public void run() {
                    // indexOf gives the first equal song, or -1 when there is none, which
                    // removeIndex ignores.
                    removeIndex(queue.indexOf(song));
                }
            });
        }

        @Override
        public void removeAll(final List<Song> songs) {
            // The list is copied on the caller's thread, so changes the caller makes to it after
            // this call do not reach the queue.
            final List<Song> copy = new ArrayList<>(songs);
            handler.post(new Runnable() {
                public void run() {
                    // Goes from the end so each removal leaves the indexes still to be checked
                    // unshifted; removeIndex keeps currentIndex on the song that plays.
                    for (int i = queue.size() - 1; i >= 0; i--) {
                        if (copy.contains(queue.get(i))) {
                            removeIndex(i);
                        }
                    }
                }
            });
        }

        @Override
        public void seekTo(final int position) {
            handler.post(new Runnable() {
                public void run() {
                    // A seek that comes while the song is buffering or stopped is dropped.
                    if (prepared) {
                        player.seekTo(position);
                    }
                }
            });
        }

        @Override
        public void append(final Song song) {
            handler.post(new Runnable() {
                public void run() {
                    // Only the queue changes, so no REFRESH is sent.
                    queue.add(song);
                }
            });
        }

        @Override
        public void appendAll(final List<Song> songs) {
            final List<Song> copy = new ArrayList<>(songs);
            handler.post(new Runnable() {
                public void run() {
                    queue.addAll(copy);
                }
            });
        }

        @Override
        public void insertAll(final List<Song> songs, final int index) {
            final List<Song> copy = new ArrayList<>(songs);
            handler.post(new Runnable() {
                public void run() {
                    queue.addAll(index, copy);
                    // The current song keeps its place in the queue.
                    if (index <= currentIndex) {
                        // Example: with currentIndex 2, inserting 3 songs at index 1 or at index 2
                        // moves it to 5.
                        currentIndex += copy.size();
                    }
                }
            });
        }

        @Override
        public void playNext(final Song song) {
            handler.post(new Runnable() {
                public void run() {
                    // With no current song (currentIndex -1) this inserts at the head of the
                    // queue.
                    queue.add(currentIndex + 1, song);
                }
            });
        }

        @Override
        public void replaceQueue(final List<Song> songs) {
            final List<Song> copy = new ArrayList<>(songs);
            handler.post(new Runnable() {
                public void run() {
                    queue.clear();
                    queue.addAll(copy);
                    // The song that plays goes on; the next one comes from the new queue.
                    currentIndex = queue.indexOf(current);
                }
            });
        }

        @Override
        public void setQueue(final List<Song> songs, final int index) {
            final List<Song> copy = new ArrayList<>(songs);
            handler.post(new Runnable() {
                public void run() {
                    queue.clear();
                    queue.addAll(copy);
                    // The index is checked by playIndex, which stops playback when it is outside
                    // the new queue.
                    playIndex(index);
                }
            });
        }

        @Override
        public void clearQueue() {
            handler.post(new Runnable() {
                public void run() {
                    queue.clear();
                    // Clearing current and currentIndex before stopping means a later play starts
                    // from the first song of whatever queue comes next.
                    currentIndex = -1;
                    current = null;
                    stopPlayback();
                }
            });
        }

        @Override
        public void stop() {
            handler.post(new Runnable() {
                public void run() {
                    stopPlayback();
                }
            });
        }

        @Override
        public void play() {
            handler.post(new Runnable() {
                public void run() {
                    // Starts the current song again from its beginning, or the first song when
                    // none is current.
                    playIndex(Math.max(currentIndex, 0));
                }
            });
        }

        @Override
        public void next() {
            handler.post(new Runnable() {
                public void run() {
                    PlayerService.this.next();
                }
            });
        }

        @Override
        public void setVolume(final int volume) {
            handler.post(new Runnable() {
                public void run() {
                    PlayerService.this.volume = volume;
                    if (player != null) {
                        // Example: 50 gives a gain of 0.5f on both channels.
                        player.setVolume(volume / 100f, volume / 100f);
                    }
                }
            });
        }

        @Override
        public void toggleRepeat() {
            handler.post(new Runnable() {
                public void run() {
                    repeating = !repeating;
                    // The repeat mode is part of the state the screens show, so it sends a
                    // REFRESH.
                    changed();
                }
            });
        }

        @Override
        public void release() {
            handler.post(new Runnable() {
                public void run() {
                    // current and currentIndex stay, so play loads the same song into a new
                    // player.
                    releasePlayer();
                    changed();
                }
            });
        }

        @Override
        public boolean isPlaying() {
            return playing();
        }

        @Override
        public boolean isPaused() {
            return paused;
        }

        /**
         * The service has no shuffle mode.
         */
        @Override
        public boolean isShuffling() {
            return false;
        }

        @Override
        public boolean isRepeating() {
            return repeating;
        }

        @Override
        public boolean isBuffering() {
            return buffering;
        }

        @Override
        public Song getCurrentTrack() {
            return current;
        }

        @Override
        public int getAudioSessionId() {
            return player().getAudioSessionId();
        }

        @Override
        public Bitmap getAlbumArt() {
            return albumArt();
        }

        @Override
        public Bitmap getThumbnail() {
            Bitmap art = albumArt();
            // Scaled to THUMBNAIL_SIZE on both sides, so a cover that is not square is stretched.
            return art != null ? Bitmap.createScaledBitmap(art, THUMBNAIL_SIZE, THUMBNAIL_SIZE, true) : null;
        }

        @Override
        public List<Song> getQueue() {
            // A copy, so the caller cannot change the queue.
            return new ArrayList<>(queue);
        }

        @Override
        public int getCurrentIndex() {
            return currentIndex;
        }

        @Override
        public int getPosition() {
            // Both position and duration read 0 until the song is prepared.
            return prepared ? player.getCurrentPosition() : 0;
        }

        @Override
        public int getDuration() {
            return prepared ? player.getDuration() : 0;
        }
    };
}
