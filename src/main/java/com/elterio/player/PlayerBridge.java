/*
 * Static facade that forwards playback and queue commands to a bound remote player service and
 * reads its state back. bind starts and binds the service and registers a receiver for the refresh
 * action. Once connected, the connection callback stores the binder proxy in the shared static
 * field and broadcasts that action, which clears PlaybackCache and refreshes media. While no
 * service is connected, commands do nothing and getters return false, 0, null or an empty list.
 * Every command except release hands its remote call to a BackgroundTask and discards
 * RemoteException; getters call the service directly, and the current song, cover and thumbnail
 * are memoized in PlaybackCache.
 */
package com.elterio.player;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import com.elterio.player.activity.AppSettings;
import com.elterio.player.media.MediaUtils;
import com.elterio.player.media.Song;
import com.elterio.player.prefs.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

public class PlayerBridge {

    /**
     * Binder proxy set in onServiceConnected and cleared on disconnect or unbind; while it is null
     * every command is a no-op and every getter returns its default.
     */
    private static IPlayerService service = null;
    /**
     * Stays non-null from the first bind that passes its guard until unbind, so repeated bind
     * calls create no second connection or receiver registration.
     */
    private static ServiceConnection connection = null;

    public static void resetPlayer() {
        if (service != null) {
            new BackgroundTask(new BackgroundTask.TaskAction() {
                @Override
                public void run() {
                    try {
                        service.pause();
                    } catch (RemoteException e) {
                    }
                }
            }, null);
        }
        // The cache is cleared on the caller's thread whether or not a service is connected, so
        // the next getter fetches fresh values.
        PlaybackCache.clearCache();
    }

    /**
     * The position goes to the service unchanged; its unit is whatever the service's seekTo
     * expects.
     */
    public static void seekTo(final int position) {
        if (service != null) {
            new BackgroundTask(new BackgroundTask.TaskAction() {
                @Override
                public void run() {
                    try {
                        service.seekTo(position);
                    } catch (RemoteException e) {
                    }
                }
            }, null);
        }
    }

    /**
     * One shared instance, so unbind and onServiceDisconnected can both unregister the same object
     * that bind registered.
     */
    private final static BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Cleared synchronously in onReceive so stale song and artwork are gone before the
            // media refresh task runs.
            PlaybackCache.clearCache();
            new BackgroundTask(new BackgroundTask.TaskAction() {
                @Override
                public void run() {
                    MediaUtils.refresh(context);
                }
            }, null);
        }
    };

    public static void bind(Context context) {
        // If the settings disable the service, nothing is bound, service stays null and every
        // command is silently ignored.
        if (connection == null && AppSettings.getInstance().isServiceEnabled()) {
            // The connection callbacks capture this wrapper, so the disconnect handler unregisters
            // the receiver through the same wrapper it was registered with.
            final Context wrapper = new ContextWrapper(context);

            connection = new ServiceConnection() {

                @Override
                public void onServiceDisconnected(final ComponentName name) {
                    // Nulling first makes commands issued after a lost connection no-ops instead
                    // of remote calls on a dead binder.
                    service = null;
                    try {
                        // unbind may already have unregistered the receiver, in which case Android
                        // throws, hence the swallowed exception.
                        wrapper.unregisterReceiver(refreshReceiver);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onServiceConnected(final ComponentName name, final IBinder iservice) {
                    service = IPlayerService.Stub.asInterface(iservice);
                    // The receiver registered in bind gets this broadcast, dropping values cached
                    // before the service could answer.
                    wrapper.sendOrderedBroadcast(new Intent("com.elterio.player.REFRESH"), null);
                }
            };

            final Intent intent = new Intent(wrapper, PlayerService.class);
            // Binding with flags 0 does not create the service, so startService is what brings it
            // up; it then keeps running after unbind until stopPlayerService stops it.
            wrapper.startService(intent);
            wrapper.bindService(intent, connection, 0);
            final IntentFilter filter = new IntentFilter("com.elterio.player.REFRESH");
            // In an ordered broadcast a higher priority makes this receiver one of the first to
            // get the intent.
            filter.setPriority(999);
            // Registered before the connection completes, so a refresh action sent by anything
            // else already clears the cache.
            wrapper.registerReceiver(refreshReceiver, filter);
        }
    }

    public static void addSong(final Song song) {
        if (service != null) {
            new BackgroundTask(new BackgroundTask.TaskAction() {
                @Override
                public void run() {
                    try {
                        service.append(song);
                    } catch (RemoteException e) {
                    }
                }
            }, null);
        }
    }

    /**
     * The list reference is captured as is and passed to appendAll when the task runs.
     */
    public static void addSongs(final ArrayList<Song> songs) {
        if (service != null) {
            new BackgroundTask(new BackgroundTask.TaskAction() {
                @Override
                public void run() {
                    try {
                        service.appendAll(songs);
                    } catch (RemoteException e) {
                    }
                }
            }, null);
        }
    }

    /**
     * index marks where the songs go in the service's queue; its bounds are checked, if at all, by
     * the service.
     */
    public static void insertSongs(final List<Song> songs, final int index) {
        if (service != null) {
            new BackgroundTask(new BackgroundTask.TaskAction() {
                @Override
                public void run() {
                    try {
                        service.insertAll(songs, index);
                    } catch (RemoteException e) {
                    }
                }
            }, null);
        }

    }

    public static void pause() {
        if (service != null) {
            new BackgroundTask(new BackgroundTask.TaskAction() {
                @Override
                public void run() {
                    try {
                        service.pause();
                    } catch (RemoteException e) {
                    }
                }
            }, null);
        }
    }

    public static void removeAt(final int index) {
        if (service != null) {
            new BackgroundTask(new BackgroundTask.TaskAction() {
                @Override
                public void run() {
                    try {
                        service.removeAt(index);
                    } catch (RemoteException e) {
                    }
                }
            }, null);
        }
        // Removing an entry can change which song is current, so cached song and artwork are
        // dropped; removeSong and removeSongs do not clear the cache.
        PlaybackCache.clearCache();
    }

    /**
     * stopService works without a binding, so this stops a started service even when pause was a
     * no-op for lack of a connection.
     */
    public static void stopPlayerService(final Context context) {
        pause();
        context.stopService(new Intent(context, PlayerService.class));
    }

    public static void removeSong(final Song song) {
        if (service != null) {
            new BackgroundTask(new BackgroundTask.TaskAction() {
                @Override
                public void run() {
                    try {
                        service.remove(song);
                    } catch (RemoteException e) {
                    }
                }
            }, null);
        }
    }

    public static void removeSongs(final ArrayList<Song> songs) {
        if (service != null) {
            new BackgroundTask(new BackgroundTask.TaskAction() {
                @Override
                public void run() {
                    try {
                        service.removeAll(songs);
                    } catch (RemoteException e) {
                    }
                }
            }, null);
        }
    }

    /**
     * Does not clear PlaybackCache, so getCurrentSong can keep returning the previous song until
     * something clears the cache.
     */
    public static void setQueue(final List<Song> songs, final int index) {
        if (service != null) {
            new BackgroundTask(new BackgroundTask.TaskAction() {
                @Override
                public void run() {
                    try {
                        service.setQueue(songs, index);
                    } catch (RemoteException e) {
                    }
                }
            }, null);
        }
    }

    public static void next() {
        if (service != null) {
            new BackgroundTask(new BackgroundTask.TaskAction() {
                @Override
                public void run() {
                    try {
                        service.next();
                    } catch (RemoteException e) {
                    }
                }
            }, null);
        }
    }

    /**
     * Dropping both fields lets a later bind create a new connection, which registers the refresh
     * receiver again.
     */
    public static void unbind(Context context) {
        if (connection != null) {
            context.unbindService(connection);
            // A lost service has already unregistered the receiver, and Android throws in that case.
            try {
                context.unregisterReceiver(refreshReceiver);
            } catch (Exception ignored) {
            }
            service = null;
            connection = null;
        }
    }

    public static void previous() {
        if (service != null) {
            new BackgroundTask(new BackgroundTask.TaskAction() {
                @Override
                public void run() {
                    try {
                        service.previous();
                    } catch (RemoteException e) {
                    }
                }
            }, null);
        }
    }

    public static void resume() {
        if (service != null) {
            new BackgroundTask(new BackgroundTask.TaskAction() {
                @Override
                public void run() {
                    try {
                        service.resume();
                    } catch (RemoteException e) {
                    }
                }
            }, null);
        }
    }

    public static void play() {
        if (service != null) {
            new BackgroundTask(new BackgroundTask.TaskAction() {
                @Override
                public void run() {
                    try {
                        service.play();
                    } catch (RemoteException e) {
                    }
                }
            }, null);
        }
    }

    /**
     * Unlike the other commands this runs on the caller's thread and leaves service and connection
     * set.
     */
    public static void release() {
        try {
            if (service != null) {
                service.release();
            }
        } catch (RemoteException e) {
        }
    }

    public static void stop() {
        if (service != null) {
            new BackgroundTask(new BackgroundTask.TaskAction() {
                @Override
                public void run() {
                    try {
                        service.stop();
                    } catch (RemoteException e) {
                    }
                }
            }, null);
        }
    }

    /**
     * Getters block on the remote call in the calling thread; a RemoteException yields the same
     * false as being disconnected.
     */
    public static boolean isPlaying() {
        if (service != null) {
            try {
                return service.isPlaying();
            } catch (RemoteException e) {
            }
        }
        return false;
    }

    public static boolean isPaused() {
        if (service != null) {
            try {
                return service.isPaused();
            } catch (RemoteException e) {
            }
        }
        return false;
    }

    public static boolean isReady() {
        try {
            if (service != null) {
                return service.isShuffling();
            }
        } catch (RemoteException e) {
        }
        return false;
    }

    public static boolean isLooping() {
        try {
            if (service != null) {
                return service.isRepeating();
            }
        } catch (RemoteException e) {
        }
        return false;
    }

    public static boolean isShuffling() {
        try {
            if (service != null) {
                return service.isShuffling();
            }
        } catch (RemoteException e) {
        }
        return false;
    }

    /**
     * A null track from the service is not cached, so the next call asks again; a cached song is
     * returned even after the service disconnects.
     */
    public static Song getCurrentSong() {
        if (PlaybackCache.currentSong != null) {
            return PlaybackCache.currentSong;
        }
        try {
            if (service != null) {
                PlaybackCache.currentSong = service.getCurrentTrack();
                return PlaybackCache.currentSong;
            }
        } catch (RemoteException e) {

        }
        return null;
    }

    public static int getAudioSessionId() {
        // Stays 0 both when disconnected and when the remote call fails.
        int audioSessionId = 0;
        try {
            if (service != null) {
                audioSessionId = service.getAudioSessionId();
            }
        } catch (RemoteException ignored) {
        }
        return audioSessionId;
    }

    public static Bitmap getCover() {
        // Same memoizing as getCurrentSong: the first non-null bitmap is kept until clearCache
        // runs.
        if (PlaybackCache.cover != null) {
            return PlaybackCache.cover;
        }
        try {
            if (service != null) {
                PlaybackCache.cover = service.getAlbumArt();
                return PlaybackCache.cover;
            }
        } catch (RemoteException e) {
        }
        return null;
    }

    public static Bitmap getThumbnail() {
        if (PlaybackCache.thumbnail != null) {
            return PlaybackCache.thumbnail;
        }
        try {
            if (service != null) {
                PlaybackCache.thumbnail = service.getThumbnail();
                return PlaybackCache.thumbnail;
            }
        } catch (RemoteException e) {
        }
        return null;
    }

    public static ArrayList<Song> getQueue() {
        try {
            if (service != null) {
                // Copying gives callers their own list to change without touching the one the
                // proxy returned.
                return new ArrayList<>(service.getQueue());
            }
        } catch (RemoteException ignored) {
        }
        // Never returns null, so callers can iterate without checking for a connection.
        return new ArrayList<>();
    }

    public static int getDuration() {
        try {
            if (service != null) {
                return service.getDuration();
            }
        } catch (RemoteException ignored) {
        }
        return 0;
    }

    public static int getCurrentIndex() {
        if (service != null) {
            try {
                return service.getCurrentIndex();
            } catch (RemoteException e) {
            }
        }
        // The fallback 0 is also a valid first index, so a disconnected bridge looks the same as
        // being at the head of the queue.
        return 0;
    }

    public static int getQueueSize() {
        if (service != null) {
            try {
                // The whole queue crosses the binder just to be counted.
                return service.getQueue().size();
            } catch (RemoteException e) {
            }
        }
        return 0;
    }

    // Values fetched from the service, kept until the next refresh clears them.
    public final static class PlaybackCache {

        /**
         * Public static fields written by the getters above and nulled by clearCache, which is
         * called from resetPlayer, removeAt and refreshReceiver.
         */
        public static Song currentSong;
        public static Bitmap cover;
        public static Bitmap thumbnail;

        /**
         * Only references are dropped; each later getter call fetches its value from the service
         * again.
         */
        public static void clearCache() {
            currentSong = null;
            cover = null;
            thumbnail = null;
        }
    }
}
