package com.elterio.player.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elterio.player.PlayerBridge;
import com.elterio.player.R;
import com.elterio.player.media.Song;
import com.elterio.player.prefs.DrawerHelper;
import com.elterio.player.prefs.IntentHelper;

/**
 * A screen of the app: its layout with the toolbar as the action bar and the player bar, the
 * binding of the player service, and the refresh of the content and the song that plays on each
 * REFRESH broadcast.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The screens alive; the last one to close unbinds the service.
     */
    private static int openScreens = 0;

    private int layoutResource;
    private int contentViewId;
    private Toolbar toolbar;

    // Registered without a priority, so PlayerBridge's receiver (999) clears its cache first.
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshContent();
            updateNowPlaying();
        }
    };

    /**
     * The layout that onCreate sets.
     */
    public void setLayoutResource(int layoutResource) {
        this.layoutResource = layoutResource;
    }

    /**
     * Takes the id of the screen's main content view, whose adapter refreshContent refreshes; the
     * layout itself is given by setLayoutResource.
     */
    @Override
    public void setContentView(int contentViewId) {
        this.contentViewId = contentViewId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(layoutResource);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        View playerBar = findViewById(R.id.player_bar);
        if (playerBar != null) {
            playerBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentHelper.openActivity(BaseActivity.this, NowPlayingActivity.class);
                }
            });
        }
        openScreens++;
        PlayerBridge.bind(getApplicationContext());
        registerReceiver(refreshReceiver, new IntentFilter("com.elterio.player.REFRESH"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateNowPlaying();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(refreshReceiver);
        if (--openScreens == 0) {
            PlayerBridge.unbind(getApplicationContext());
        }
        super.onDestroy();
    }

    public void setNavigationIcon(int iconResource) {
        toolbar.setNavigationIcon(iconResource);
    }

    public void setNavigationHandler(DrawerHelper handler) {
        toolbar.setNavigationOnClickListener(handler);
    }

    public void refreshContent() {
        View content = findViewById(contentViewId);
        if (content instanceof ViewPager && ((ViewPager) content).getAdapter() != null) {
            ((ViewPager) content).getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Shows the song that plays in the player bar, which stays hidden while nothing plays.
     */
    public void updatePlayerBar() {
        View playerBar = findViewById(R.id.player_bar);
        if (playerBar == null) {
            return;
        }
        Song song = PlayerBridge.getCurrentSong();
        playerBar.setVisibility(song != null ? View.VISIBLE : View.GONE);
        if (song != null) {
            ((TextView) findViewById(R.id.player_bar_title)).setText(song.title);
            ((TextView) findViewById(R.id.player_bar_artist)).setText(song.artist);
            showArt(findViewById(R.id.player_bar_art), PlayerBridge.getThumbnail());
        }
    }

    public void updateNowPlaying() {
        updatePlayerBar();
    }

    /**
     * Shows the given art, or the default art where there is none.
     */
    protected void showArt(ImageView view, Bitmap art) {
        if (art != null) {
            view.setImageBitmap(art);
        } else {
            view.setImageResource(R.drawable.art_default);
        }
    }
}
