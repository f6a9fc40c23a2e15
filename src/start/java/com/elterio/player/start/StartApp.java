/*
 * The start: runs the app in its host, Robolectric, as a device would. Run it with
 * mvn -q test -Dtest=StartApp
 */
package com.elterio.player.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elterio.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs on Robolectric with native graphics, so the decor view can be drawn into a real bitmap, on
 * a 360 by 640 dp screen at xhdpi.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Takes one pass through the app as a device would. It seeds three songs, launches the
     * activity the manifest marks as launcher and waits for its pages. It then taps the first
     * song, prints the tabs, the current page's rows and the drawer header, and tries a
     * screenshot.
     */
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SampleDevice.install(app);
        SampleDevice.addSong(app, 1, "Blue Water", "Nora Vale", "Tides", 10, 180000);
        SampleDevice.addSong(app, 2, "Amber Road", "Nora Vale", "Tides", 10, 200000);
        SampleDevice.addSong(app, 3, "Paper Moon", "Otto Brandt", "Night Shift", 20, 150000);
        // Both storage permissions are granted before launch, so the screen can read the library
        // straight away.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);

        // The launcher's intent, from the manifest.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        final ViewPager pager = activity.findViewById(R.id.pager);
        // The pager has no children until the songs have loaded off the main thread, so this keeps
        // settling until the pager shows and holds a page.
        SampleDevice.settleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getVisibility() == View.VISIBLE && pager.getChildCount() > 0;
            }
        });

        ListView songs = (ListView) pager.getChildAt(pager.getCurrentItem());
        // Taps the first row. Settling then lets the queued playback command and the UI updates it
        // causes finish before the header is read.
        songs.performItemClick(songs.getChildAt(0), 0, 0);
        SampleDevice.settle();

        StringBuilder tabs = new StringBuilder();
        // The tab strip's first child holds one TextView per tab, and their texts are joined with
        // " | ".
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.pagerSlidingTabs)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            tabs.append(i == 0 ? "" : " | ").append(((TextView) strip.getChildAt(i)).getText());
        }
        System.out.println("Tabs: " + tabs);
        System.out.println("Page " + pager.getAdapter().getPageTitle(pager.getCurrentItem()) + ":");
        for (int i = 0; i < songs.getCount(); i++) {
            // Each row's text has the title and the artist on two lines, and the newline becomes "
            // - " so that a row prints on one line.
            System.out.println("  " + String.valueOf(songs.getItemAtPosition(i)).replace("\n", " - "));
        }
        View header = ((NavigationView) activity.findViewById(R.id.navigation_view)).getHeaderView(0);
        System.out.println("Now playing (drawer header): " + ((TextView) header.findViewById(R.id.header_title)).getText()
                + " by " + ((TextView) header.findViewById(R.id.header_artist)).getText());

        // Drawing can fail where native graphics are unavailable, so any Throwable is caught and
        // printed, and the run still completes.
        try {
            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size. The quality value 100 has no
            // effect, because PNG is lossless.
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            File file = new File("target/screenshot.png");
            FileOutputStream out = new FileOutputStream(file);
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("No screenshot on this machine: " + e);
        }
    }
}
