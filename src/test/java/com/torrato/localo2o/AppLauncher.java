/*
 * Starts the stub shop server, points BaseModel.HOSTIP at it, then follows the launcher intent and
 * each activity the shown one starts, at most five in a row. Each activity gets about two seconds
 * of real time for background replies while the main looper is advanced. The last activity's
 * screen is saved as a PNG and its visible texts printed; the server is stopped in finally even
 * when a step throws.
 */
package com.torrato.localo2o;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.torrato.localo2o.model.BaseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import shopserver.ShopServer;

/**
 * Starts the app as a device would, for a person to look at: the stub shop server (port from
 * -Dport, 8080 by default), then the manifest's launcher activity with MyApp. Saves the first
 * screen as target/screenshots/launch.png and prints the texts it shows. Run it with
 * mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        // Integer.getInteger reads the system property "port", defaulting to 8080.
        ShopServer server = new ShopServer().start(Integer.getInteger("port", 8080));
        // Set before any activity starts so the app's models talk to this server.
        BaseModel.HOSTIP = server.hostIp();
        System.out.println("Shop server on http://" + server.hostIp() + "/TTShop/");
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity shown = null;
            // the host's part: start the launcher, then each activity that the one shown starts
            for (int n = 0; n < 5 && intent != null && intent.getComponent() != null; n++) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                // setup() runs the activity through create, start, resume and becoming visible.
                shown = Robolectric.buildActivity(c, intent).setup().get();
                // 40 rounds of 50 ms real sleep let other threads post their results; each round
                // also advances the looper by 100 ms of clock.
                for (int i = 0; i < 40; i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
                // Null when nothing was started, which ends the loop with shown as the last built
                // activity.
                intent = shadowOf(app).getNextStartedActivity();
            }
            View root = shown.getWindow().getDecorView();
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            File out = new File("target/screenshots/launch.png");
            // The folder is made first so the stream can create the file.
            out.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(out)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("Screen of " + shown.getClass().getName() + " saved to " + out.getPath());
            printTexts(root);
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View v) {
        // Subtrees that are invisible or gone are skipped; texts print depth-first in child order.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
