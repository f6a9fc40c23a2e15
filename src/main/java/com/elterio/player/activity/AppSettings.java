package com.elterio.player.activity;

public class AppSettings {

    private static final AppSettings instance = new AppSettings();

    private boolean serviceEnabled = true;

    public static AppSettings getInstance() {
        return instance;
    }

    /**
     * Whether the screens bind the player service; on by default.
     */
    public boolean isServiceEnabled() {
        return serviceEnabled;
    }
}
