/*
 * Fills the now playing screen each time BaseActivity refreshes it: it updates the player bar
 * first, then shows the current song's cover, its title, and the lines of a PushTextView with the
 * artist and the album.
 */
package com.elterio.player.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.elterio.player.PlayerBridge;
import com.elterio.player.R;
import com.elterio.player.media.Song;
import com.elterio.player.view.PushTextView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The song that plays: its cover, its title, and its artist and album in turn.
 */
public class NowPlayingActivity extends BaseActivity {

    /**
     * The song shown last, so that a REFRESH for a pause or a repeat toggle does not restart the
     * lines.
     */
    private Song shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout has to be set before super.onCreate, which sets it as the content view.
        setLayoutResource(R.layout.activity_now_playing);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void updateNowPlaying() {
        super.updateNowPlaying();
        Song song = PlayerBridge.getCurrentSong();
        // The full cover goes here, where the player bar shows the thumbnail.
        showArt(findViewById(R.id.now_playing_art), PlayerBridge.getCover());
        ((TextView) findViewById(R.id.now_playing_title)).setText(song != null ? song.title : "");
        // The lines restart only when the song changes.
        if (song == null || !song.equals(shown)) {
            ((PushTextView) findViewById(R.id.now_playing_lines)).setTextList(
                    new ArrayList<>(song != null ? Arrays.asList(song.artist, song.album) : Arrays.asList("")));
        }
        shown = song;
    }
}
