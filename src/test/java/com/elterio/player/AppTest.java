/*
 * Base class for the Robolectric tests. Before each test it installs the media store and the
 * player service and seeds three songs, keeping their Song values for assertions. launch and the
 * helpers built on it record every ActivityController. After the test those screens are destroyed
 * newest first, background work is settled, and the store's database is closed. Screens built
 * outside launch are not torn down here.
 */
package com.elterio.player;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elterio.player.activity.LibraryActivity;
import com.elterio.player.media.Song;
import com.elterio.player.start.SampleDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device that every test starts from: three songs in the media store and the player service
 * ready to bind. Screens launched through launch() are closed after each test, which unbinds the
 * service.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    protected PlayerService service;
    protected Song blue;
    protected Song amber;
    protected Song paper;
    /**
     * Holds every controller made by launch, in launch order; closeScreens walks this list
     * backwards.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        service = SampleDevice.install(app);
        blue = SampleDevice.addSong(app, 1, "Blue Water", "Nora Vale", "Tides", 10, 180000);
        amber = SampleDevice.addSong(app, 2, "Amber Road", "Nora Vale", "Tides", 10, 200000);
        paper = SampleDevice.addSong(app, 3, "Paper Moon", "Otto Brandt", "Night Shift", 20, 150000);
    }

    @After
    public void closeScreens() {
        // Goes newest first, so a screen opened from another is destroyed before the one that
        // opened it. Screens a test has already destroyed are skipped rather than destroyed again.
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isDestroyed()) {
                screens.get(i).destroy();
            }
        }
        // Lets work queued while the screens were destroyed finish before the store is closed
        // under it.
        SampleDevice.settle();
        // The provider was registered under the "media" authority by SampleDevice.install.
        // shutdown closes its in-memory database, and try-with-resources releases the client.
        try (ContentProviderClient store = app.getContentResolver().acquireContentProviderClient("media")) {
            store.getLocalContentProvider().shutdown();
        }
    }

    protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup() takes the screen from create through resume. The settle that follows lets the
        // work it started on the background thread and the main looper finish before the caller
        // looks.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        SampleDevice.settle();
        return controller.get();
    }

    /**
     * Leaves the screen and comes back to it.
     */
    protected void returnTo(Activity screen) {
        for (ActivityController<?> controller : screens) {
            if (controller.get() == screen) {
                // Pausing and then resuming runs onPause and onResume, as leaving the screen and
                // coming back would.
                controller.pause().resume();
            }
        }
        SampleDevice.settle();
    }

    /**
     * Launches the screen that the last one started.
     */
    protected <T extends Activity> T launchStarted(Activity from, Class<T> screen) {
        // Takes the next intent the screen asked to start, checks that it names the expected
        // class, and launches that class with the same intent so its extras arrive.
        Intent started = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(screen.getName(), started.getComponent().getClassName());
        return launch(screen, started);
    }

    /**
     * LibraryActivity with storage permission granted, once its pages show.
     */
    protected LibraryActivity startLibrary(Intent intent) throws Exception {
        // Granting write permission before launch lets the screen load without the explanation
        // dialog that refusedPermissionClosesTheScreen drives.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LibraryActivity library = launch(LibraryActivity.class, intent);
        final ViewPager pager = library.findViewById(R.id.pager);
        // Loading runs off the main thread, so settling repeats until the pager is visible and
        // holds a page.
        SampleDevice.settleUntil(() -> pager.getVisibility() == View.VISIBLE && pager.getChildCount() > 0);
        return library;
    }
}
