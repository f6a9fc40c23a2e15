/*
 * Starts other screens from a Context. openActivity starts one by its explicit class, and
 * openEqualizer opens the system's audio-effect panel for one audio session.
 */
package com.elterio.player.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;

public class IntentHelper {

    public static void openActivity(Context context, Class<?> activity) {
        context.startActivity(new Intent(context, activity));
    }

    /**
     * Opens the system's audio-effect control panel for the given audio session.
     */
    public static void openEqualizer(Activity activity, int audioSessionId) {
        Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSessionId);
        // The extras name this package and mark the content as music. Request code 0 comes back
        // only to the activity's onActivityResult.
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, activity.getPackageName());
        intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
        activity.startActivityForResult(intent, 0);
    }
}
