/*
 * Opens the given drawer from its start edge whenever the view this listener is set on is clicked.
 */
package com.elterio.player.prefs;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * The toolbar's navigation click: opens the drawer.
 */
public class DrawerHelper implements View.OnClickListener {

    private final DrawerLayout drawerLayout;

    public DrawerHelper(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    @Override
    public void onClick(View view) {
        drawerLayout.openDrawer(GravityCompat.START);
    }
}
