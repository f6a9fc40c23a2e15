/*
 * Shows the settings from R.xml.settings, stored in the preferences file "UnitPreference". The
 * background item opens an image picker; when it returns an image, onActivityResult copies it into
 * BackgroundFiles.tempFile and only then sets "setting", so that flag is set only after the copy
 * has succeeded.
 */
package com.elterio.player.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;

import com.elterio.player.R;
import com.elterio.player.files.BackgroundFiles;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Edits the preferences "UnitPreference" that LibraryActivity reads, and picks its background
 * image: the image is written to BackgroundFiles.tempFile and the flag "setting" is set, which
 * LibraryActivity turns into its saved background.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult checks to recognise the picker's result.
     */
    private static final int PICK_BACKGROUND = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the activity is recreated, the fragment manager restores the fragment, so it is
        // added only on first creation.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a uri, changes nothing.
        if (requestCode == PICK_BACKGROUND && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                // Overwrites any image copied before.
                OutputStream out = new FileOutputStream(BackgroundFiles.tempFile);
                try {
                    byte[] buffer = new byte[8192];
                    // Copies 8192 bytes at a time until read returns -1 at the end of the stream.
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                    out.close();
                }
            } catch (IOException e) {
                // On a read or write error the flag stays unset, so LibraryActivity does not take
                // up the file.
                return;
            }
            // commit writes the flag before it returns, so it is stored by the time the activity
            // can be left.
            getSharedPreferences("UnitPreference", Context.MODE_PRIVATE).edit().putBoolean("setting", true).commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Makes the preferences of this screen read and write the same file that
            // onActivityResult and LibraryActivity use.
            getPreferenceManager().setSharedPreferencesName("UnitPreference");
            addPreferencesFromResource(R.xml.settings);
            findPreference("background").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                    // Started from the activity, so the result goes to
                    // SettingsActivity.onActivityResult and not to this fragment.
                    getActivity().startActivityForResult(pick, PICK_BACKGROUND);
                    return true;
                }
            });
        }
    }
}
