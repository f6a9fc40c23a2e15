package com.elterio.player.files;

import android.os.Environment;

import java.io.File;

public class BackgroundFiles {

    /**
     * Where a background image picked in the settings waits until LibraryActivity copies it.
     */
    public static final File tempFile = new File(Environment.getExternalStorageDirectory(), "elterio_background.tmp");
}
