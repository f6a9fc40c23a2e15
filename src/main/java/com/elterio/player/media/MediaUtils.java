package com.elterio.player.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * The songs of the device's media store, read into the list that the screens show.
 */
public class MediaUtils {

    private static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DATA
    };

    private static volatile ArrayList<Song> songs = new ArrayList<>();
    private static boolean lastMusicOnly = true;
    private static boolean lastSortByTitle = true;

    /**
     * The last list read. A new list replaces it at each read, so a list handed out is never
     * changed afterwards.
     */
    public static ArrayList<Song> getSongs() {
        return songs;
    }

    /**
     * Reads the songs of the media store.
     *
     * @param musicOnly   Leaves out the audio files that the media store does not mark as music
     *                    (ringtones, notifications, recordings).
     * @param sortByTitle Orders the songs by title; otherwise they come in the store's order.
     */
    public static void loadSongs(Context context, boolean musicOnly, boolean sortByTitle) {
        lastMusicOnly = musicOnly;
        lastSortByTitle = sortByTitle;
        ArrayList<Song> loaded = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                musicOnly ? MediaStore.Audio.Media.IS_MUSIC + " != 0" : null, null,
                sortByTitle ? MediaStore.Audio.Media.TITLE : null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    loaded.add(new Song(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getLong(4), cursor.getString(5)));
                }
            } finally {
                cursor.close();
            }
        }
        songs = loaded;
    }

    /**
     * Reads the songs again, the way the last load did.
     */
    public static void refresh(Context context) {
        loadSongs(context, lastMusicOnly, lastSortByTitle);
    }
}
