package com.elterio.player.prefs;

import com.elterio.player.PlayerBridge;
import com.elterio.player.activity.LibraryActivity;

/**
 * What the sleep timer runs at its end: playback stops and the app closes, on the main thread.
 */
public class SleepTimerTask implements Runnable {

    private final LibraryActivity activity;

    public SleepTimerTask(LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlayerBridge.stopPlayerService(activity);
                activity.finish();
            }
        });
    }
}
