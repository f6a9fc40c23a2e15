/*
 * Drives LibraryActivity on the seeded device through its pages, song taps, drawer items, sleep
 * timer, quit and back key. Results are checked through the views, PlayerBridge, toasts and
 * dialogs, and Robolectric's record of started activities and stopped services. The helpers find a
 * pager page by its offset, read a view's text, fire a drawer item and press a dialog button. The
 * action helpers settle afterwards, so queued background commands and posted UI work are done
 * before assertions read state.
 */
package com.elterio.player;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.audiofx.AudioEffect;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elterio.player.activity.LibraryActivity;
import com.elterio.player.activity.SettingsActivity;
import com.elterio.player.prefs.SleepTimerTask;
import com.elterio.player.start.SampleDevice;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LibraryActivityTest extends AppTest {

    /**
     * The page is found by position rather than by child index: page p sits (p - current) widths
     * from the scroll position. For example, with width 720, current item 1 and scrollX 720, page
     * 0 has left 0, and 0 - 720 = (0 - 1) × 720.
     */
    private static ListView page(LibraryActivity library, int position) {
        ViewPager pager = library.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() - pager.getScrollX() == (position - pager.getCurrentItem()) * pager.getWidth()) {
                return (ListView) child;
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void select(LibraryActivity library, int item) {
        ((NavigationView) library.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        SampleDevice.settle();
    }

    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        SampleDevice.settle();
    }

    @Test
    public void startsOnTheDefaultPageWithTheSongsAndNoAd() throws Exception {
        // Stores page index 1 as a string before launch, so the pager should open on the Artists
        // page.
        app.getSharedPreferences("UnitPreference", Context.MODE_PRIVATE).edit().putString("prefDefaultPage", "1").commit();
        LibraryActivity library = startLibrary(null);

        ViewPager pager = library.findViewById(R.id.pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Artists", pager.getAdapter().getPageTitle(1));
        // The songs page shows title and artist on two lines, sorted by title: Amber, Blue, Paper,
        // although the insertion ids run Blue 1, Amber 2, Paper 3.
        assertEquals(Arrays.asList("Amber Road\nNora Vale", "Blue Water\nNora Vale", "Paper Moon\nOtto Brandt"),
                Arrays.asList(page(library, 0).getItemAtPosition(0), page(library, 0).getItemAtPosition(1), page(library, 0).getItemAtPosition(2)));
        // The two artists of the three songs give one row each.
        assertEquals(2, page(library, 1).getCount());
        // On the album page, Night Shift comes ahead of Tides.
        assertEquals("Night Shift", page(library, 2).getItemAtPosition(0));
        // Every ad network answered without an ad: the fallback ran and every ad view stays hidden.
        for (int id : new int[]{R.id.fb_main_container, R.id.mv_main_container, R.id.adxmi_nav_main, R.id.header_fb_main}) {
            assertEquals(View.GONE, library.findViewById(id).getVisibility());
        }
    }

    @Test
    public void refusedPermissionClosesTheScreen() {
        // Launched without a granted permission, so the screen first shows an explanation dialog,
        // and its positive button makes the request.
        LibraryActivity library = launch(LibraryActivity.class, null);
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        click(explanation, DialogInterface.BUTTON_POSITIVE);
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(library).getLastRequestedPermission().requestedPermissions[0]);

        // The denial goes straight to the callback, as the system's answer would. The screen then
        // toasts, finishes and leaves the pager invisible.
        library.onRequestPermissionsResult(17, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(library.getString(R.string.permission_notgranted), ShadowToast.getTextOfLatestToast());
        assertTrue(library.isFinishing());
        assertEquals(View.INVISIBLE, library.findViewById(R.id.pager).getVisibility());
    }

    @Test
    public void tappingASongPlaysThePageFromItAndTheHeaderFollows() throws Exception {
        LibraryActivity library = startLibrary(null);
        ListView songs = page(library, 0);
        // Tapping row 1 (Blue Water) queues the whole songs page in its shown order and starts at
        // the tapped song. The drawer header and the player bar then both show it.
        songs.performItemClick(songs.getChildAt(1), 1, 1);
        SampleDevice.settle();
        assertEquals(Arrays.asList(amber, blue, paper), PlayerBridge.getQueue());
        assertEquals(blue, PlayerBridge.getCurrentSong());
        View header = ((NavigationView) library.findViewById(R.id.navigation_view)).getHeaderView(0);
        assertEquals("Blue Water", text(header, R.id.header_title));
        assertEquals("Nora Vale", text(header, R.id.header_artist));
        assertEquals("Blue Water", text(library.findViewById(R.id.player_bar), R.id.player_bar_title));

        ListView artists = page(library, 1);
        // Row 1 on the artists page is the second artist, whose only song is Paper Moon, so the
        // queue shrinks to that one song.
        artists.performItemClick(artists.getChildAt(1), 1, 1);
        SampleDevice.settle();
        assertEquals(Arrays.asList(paper), PlayerBridge.getQueue());
        assertEquals("Paper Moon", text(header, R.id.header_title));
    }

    @Test
    public void drawerOpensSettingsAndTheEqualizerOfThePlayersSession() throws Exception {
        LibraryActivity library = startLibrary(null);
        select(library, R.id.navi_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());

        select(library, R.id.navi_equalizer);
        Intent equalizer = shadowOf(library).getNextStartedActivity();
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, equalizer.getAction());
        // The panel must receive the same session id that the player reports, and that id must be
        // a real, nonzero session.
        assertEquals(PlayerBridge.getAudioSessionId(), equalizer.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));
        assertTrue(PlayerBridge.getAudioSessionId() != 0);
    }

    @Test
    public void sleepTimerIsSetShownCancelledAndStopsTheAppAtItsEnd() throws Exception {
        LibraryActivity library = startLibrary(null);
        select(library, R.id.navi_timer);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Confirming the picker unchanged asks for zero time from now, so nothing is set and the
        // impossible message appears.
        click(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(library.getString(R.string.impossible), ShadowToast.getTextOfLatestToast());

        select(library, R.id.navi_timer);
        picker = ShadowDialog.getLatestDialog();
        TimePicker time = picker.findViewById(R.id.time_picker);
        // Moves the hour two ahead and wraps past midnight with % 24: 23 becomes 1, which is still
        // two hours later.
        time.setCurrentHour((time.getCurrentHour() + 2) % 24);
        click(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Playback stops in 2 hours", ShadowToast.getTextOfLatestToast());

        select(library, R.id.navi_timer);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        // Some time has passed since the timer was set, so the time left reads just under two
        // hours.
        assertTrue(text(info.getWindow().getDecorView(), R.id.time_left).startsWith("Time left: 1 h 59 min"));
        // The negative button cancels the timer, after which the drawer item opens the picker
        // again instead of the info dialog.
        click(info, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(library.getString(R.string.stop_timer), ShadowToast.getTextOfLatestToast());
        select(library, R.id.navi_timer);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.time_picker) != null);

        // Runs the timer's end at once instead of waiting. The UI work it posts runs during
        // settle, which stops the service and finishes the screen.
        new SleepTimerTask(library).run();
        SampleDevice.settle();
        assertTrue(library.isFinishing());
        assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void quitStopsTheServiceAndCloses() throws Exception {
        LibraryActivity library = startLibrary(null);
        select(library, R.id.navi_quit);
        // Quit stops the service at once, but finishing comes later: the screen stays open until
        // the clock has moved on, here by 300 ms, and the main thread is settled again.
        assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(library.isFinishing());
        android.os.SystemClock.sleep(300);
        SampleDevice.settle();
        assertTrue(library.isFinishing());
    }

    @Test
    public void aKeyClosesTheOpenDrawer() throws Exception {
        LibraryActivity library = startLibrary(null);
        DrawerLayout drawer = library.findViewById(R.id.drawer_layout);
        ViewGroup toolbar = library.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Clicks every ImageButton child of the toolbar, which reaches the navigation icon.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The host draws no frame, so the drawer's slide is driven here as a frame's draw would.
        SampleDevice.settleUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        // The screen must report BACK as handled and begin closing the drawer instead of leaving.
        // The loop below then drives the slide shut.
        assertTrue(library.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        SampleDevice.settleUntil(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
    }
}
