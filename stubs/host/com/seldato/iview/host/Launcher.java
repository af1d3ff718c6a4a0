package com.seldato.iview.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.seldato.iview.R;
import com.seldato.iview.structs.GroupCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Android host, which Robolectric is here: serves the stand-in site, starts the
 * app's launcher activity as a device would (MyApplication first), lets it load, prints the tabs
 * and the first tab's groups and saves the window as target/launcher.png. It is the README's
 * start command, not a test: surefire runs it only when asked with -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /**
     * Runs the main looper, as the host does, until the condition holds or timeoutMillis pass;
     * background work such as AsyncTask and Picasso runs on real threads meanwhile.
     */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // The looper's clock moves with real time, so delayed deliveries come due too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /**
     * Starts the activity that the manifest names as the launcher; the controller can recreate it.
     */
    public static ActivityController<? extends Activity> launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        try {
            Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(main, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void start() throws Exception {
        SiteServer site = new SiteServer();
        try {
            Activity activity = launch().get();
            ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
            runUntil(() -> firstList(pager) != null && firstList(pager).getCount() > 2, 20000);
            for (int i = 0; pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
                System.out.println("tab " + i + ": " + pager.getAdapter().getPageTitle(i));
            }
            ListView list = firstList(pager);
            for (int i = 0; list != null && i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                if (item instanceof GroupCategory) {
                    System.out.println("  group: " + ((GroupCategory) item).getTitle());
                }
            }
            runUntil(() -> false, 1500);
            View window = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            File png = new File("target", "launcher.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("window saved as " + png.getAbsolutePath());
        } finally {
            site.stop();
        }
    }

    private static ListView firstList(ViewPager pager) {
        View list = pager.findViewById(R.id.list_view);
        return list instanceof ListView ? (ListView) list : null;
    }
}
