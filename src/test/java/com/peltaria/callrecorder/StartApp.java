/*
 * Launches the app the way a launcher would and dumps what it shows. The launch intent comes from
 * the package manager, and the activity class is loaded from its component name. The main looper
 * then runs two seconds of simulated time so delayed work can settle. The decor view is drawn into
 * a bitmap for the PNG, then print walks the same view tree. Finally the first service the app
 * started is reported, or none.
 */
package com.peltaria.callrecorder;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way its host does: the MAIN/LAUNCHER activity of the manifest, through its
 * lifecycle, with the app's permissions granted (-Dpermissions=false leaves them out). It saves
 * the window as target/start.png and prints the texts on the screen.
 * Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Any value other than "false", including no property at all, grants the permissions.
        if (!"false".equals(System.getProperty("permissions"))) {
            shadowOf(app).grantPermissions(PermissionLists.allPermissions.toArray(new String[0]));
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View window = activity.getWindow().getDecorView().getRootView();
        // The window must already be laid out; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getName() + ", window saved as " + png);
        print(window);
        // Only the first started service is taken from the queue; any later ones are not reported.
        Intent service = shadowOf(app).getNextStartedService();
        System.out.println("Service started: " + (service == null ? "none" : service.getComponent()));
    }

    /**
     * Depth first, skipping the whole subtree of a view that is not visible; only non-empty
     * TextView texts are printed, indented by two spaces, so buttons and edit fields show too.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
