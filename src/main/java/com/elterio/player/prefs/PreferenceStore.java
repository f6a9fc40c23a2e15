/*
 * Keeps two values in the app's default shared preferences: an image path string and a flag for a
 * changed background view. Each setter writes one key and commits it.
 */
package com.elterio.player.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {

    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void saveImagePath(String newPath) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("image_path", newPath);
        // commit writes synchronously on the calling thread; its success result is ignored.
        editor.commit();
    }

    public void setBackgroundChanged(boolean change){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_bgview_changed",change);
        editor.commit();
    }

    public boolean isBackgroundChanged(){
        // False until setBackgroundChanged has stored a value.
        return prefs.getBoolean("pref_bgview_changed",false);
    }

    public String getImagePath() {
        // Null until saveImagePath has run once.
        return prefs.getString("image_path",null);
    }
}
