/*
 * Drives the app's screens under Robolectric. The tests check that settings changes reach
 * LibraryActivity's statics and its AnimationView, that a picked background is saved and shown,
 * that search matches title, artist or album and plays the tapped song, and that the foreground
 * notification opens NowPlayingActivity, which follows the song. The helpers read private fields
 * by reflection, copy drawables into cache files, read an ImageView's bitmap width, and open
 * settings through the navigation drawer.
 */
package com.elterio.player;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elterio.player.activity.LibraryActivity;
import com.elterio.player.activity.NowPlayingActivity;
import com.elterio.player.activity.SearchActivity;
import com.elterio.player.activity.SettingsActivity;
import com.elterio.player.prefs.PreferenceStore;
import com.elterio.player.start.SampleDevice;
import com.elterio.player.view.AnimationView;
import com.elterio.player.view.PushTextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTest {

    /**
     * Looks only at fields declared on the owner's runtime class, so an inherited field throws
     * NoSuchFieldException; primitive values come back boxed.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private File imageFile(int drawable) throws Exception {
        // The file is named after the resource id; Files.copy throws if the file already exists,
        // so one drawable can be copied only once per test.
        File file = new File(app.getCacheDir(), drawable + ".png");
        try (InputStream in = app.getResources().openRawResource(drawable)) {
            Files.copy(in, file.toPath());
        }
        return file;
    }

    private static int artWidth(Activity screen, int id) {
        // Throws ClassCastException unless the ImageView holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    private SettingsActivity openSettings(LibraryActivity library) {
        ((android.support.design.widget.NavigationView) library.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.navi_settings, 0);
        // The menu action starts SettingsActivity from the library, and launchStarted picks that
        // started activity up.
        return launchStarted(library, SettingsActivity.class);
    }

    @Test
    public void changedSettingsReachTheAnimationBehindTheLibrary() throws Exception {
        LibraryActivity library = startLibrary(null);
        PreferenceFragment prefs = (PreferenceFragment) openSettings(library).getFragmentManager().findFragmentById(android.R.id.content);
        ((ListPreference) prefs.findPreference("unitkey")).setValue("2");
        ((ListPreference) prefs.findPreference("scalekey")).setValue("0");
        ((ListPreference) prefs.findPreference("directkey")).setValue("1");
        ((ListPreference) prefs.findPreference("prefDefaultPage")).setValue("2");
        returnTo(library);
        // After returning, the "unitkey" and "directkey" values show up in LibraryActivity's
        // static fields.
        assertEquals(2, LibraryActivity.unitKey);
        assertEquals(1, LibraryActivity.directKeyMode);

        AnimationView animation = library.findViewById(R.id.animation_view);
        List<?> particles = (List<?>) field(animation, "particles");
        // The test expects 8 particles and a scale of 1 with "scalekey" set to "0".
        assertEquals(8, particles.size());
        assertEquals(1f, (float) field(animation, "scale"), 0f);

        // Falling, and a touched particle is pushed away from the touch.
        Object touched = particles.get(0);
        Bitmap bitmap = (Bitmap) field(touched, "bitmap");
        float x = (float) field(touched, "x");
        float y = (float) field(touched, "y");
        Object falling = particles.get(1);
        float fallingY = (float) field(falling, "y");
        // The touch lands at the particle's y, half its bitmap width plus 10 px to the right of x,
        // so pushing it away must lower its x.
        animation.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x + bitmap.getWidth() / 2f + 10, y, 0));
        // Drawing onto a small throwaway canvas runs one animation step that moves the particles.
        animation.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertTrue((float) field(touched, "x") < x);
        // The falling particle has either moved down or been caught by the same touch and marked
        // pressed.
        assertTrue((float) field(falling, "y") > fallingY || (boolean) field(falling, "pressed"));

        // The library opens next time on the page chosen.
        assertEquals(2, ((ViewPager) startLibrary(null).findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void aPickedBackgroundBecomesTheLibrarysSavedAndShownBackground() throws Exception {
        LibraryActivity library = startLibrary(null);
        // The test expects the default background to show 64 px wide; after the pick it expects
        // 32.
        assertEquals(64, artWidth(library, R.id.main_view));
        SettingsActivity settings = openSettings(library);
        PreferenceFragment prefs = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        // Calls the click listener directly, which must start an ACTION_GET_CONTENT request for a
        // result.
        prefs.findPreference("background").getOnPreferenceClickListener().onPreferenceClick(prefs.findPreference("background"));
        Intent pick = shadowOf(settings).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File picked = imageFile(R.drawable.he11);
        // Answering with a file URI makes settings copy the picked image's bytes into
        // LibraryActivity.backgroundFile and save that path in PreferenceStore.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String saved = new PreferenceStore(app).getImagePath();
        assertEquals(LibraryActivity.backgroundFile.getPath(), saved);
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File(saved).toPath()));

        returnTo(library);
        assertEquals(32, artWidth(library, R.id.main_view));
    }

    @Test
    public void searchFindsByTitleArtistOrAlbumAndPlaysTheSongTapped() throws Exception {
        LibraryActivity library = startLibrary(null);
        shadowOf(library).clickMenuItem(R.id.search);
        SearchActivity search = launchStarted(library, SearchActivity.class);
        EditText text = search.findViewById(R.id.search_text);
        ListView results = search.findViewById(R.id.search_results);

        text.setText("nora");
        // A lowercase artist match returns both Nora Vale songs, each shown as title, newline,
        // artist.
        assertEquals(Arrays.asList("Amber Road\nNora Vale", "Blue Water\nNora Vale"),
                Arrays.asList(results.getItemAtPosition(0), results.getItemAtPosition(1)));
        text.setText("Night shift");
        // "Night shift" matches by album and in a different case.
        assertEquals("Paper Moon\nOtto Brandt", results.getItemAtPosition(0));
        text.setText("moon");
        assertEquals(1, results.getCount());
        text.setText(" ");
        // A query of only a space matches nothing.
        assertEquals(0, results.getCount());

        text.setText("water");
        // The tap on the single "water" result must start blue through the bridge.
        results.performItemClick(null, 0, 0);
        SampleDevice.settle();
        assertEquals(blue, PlayerBridge.getCurrentSong());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theNotificationOpensNowPlayingWhichFollowsTheSong() throws Exception {
        SampleDevice.addAlbum(app, 10, "Tides", imageFile(R.drawable.he11).getPath());
        LibraryActivity library = startLibrary(null);
        PlayerBridge.setQueue(Arrays.asList(amber, paper), 0);
        SampleDevice.settle();

        assertEquals(128, artWidth(library, R.id.navi_header_view));

        // Unwraps the PendingIntent of the service's last foreground notification; the
        // notification opens LibraryActivity, which passes the intent on to NowPlayingActivity.
        Intent tapped = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(LibraryActivity.class.getName(), tapped.getComponent().getClassName());
        library.onNewIntent(tapped);
        NowPlayingActivity nowPlaying = launchStarted(library, NowPlayingActivity.class);
        assertEquals("Amber Road", ((TextView) nowPlaying.findViewById(R.id.now_playing_title)).getText().toString());
        assertEquals(3.0f, (float) field(nowPlaying.findViewById(R.id.now_playing_title), "strokeWidth"), 0f);
        assertEquals(32, artWidth(nowPlaying, R.id.now_playing_art));
        // The secondary lines show the artist and then the album title.
        assertEquals(Arrays.asList("Nora Vale", "Tides"), field(nowPlaying.findViewById(R.id.now_playing_lines), "texts"));
        // A list handed to the lines twice stays whole.
        ArrayList<String> lines = new ArrayList<>(Arrays.asList("Nora Vale", "Tides"));
        ((PushTextView) nowPlaying.findViewById(R.id.now_playing_lines)).setTextList(lines);
        ((PushTextView) nowPlaying.findViewById(R.id.now_playing_lines)).setTextList(lines);
        assertEquals(2, lines.size());

        PlayerBridge.next();
        SampleDevice.settle();
        assertEquals("Paper Moon", ((TextView) nowPlaying.findViewById(R.id.now_playing_title)).getText().toString());
        // Paper Moon's album has no art registered here, so the art shown after next is no longer
        // the 32 px album image.
        assertNotEquals(32, artWidth(nowPlaying, R.id.now_playing_art));
    }
}
