package com.veldarel.qnex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veldarel.cloud.CloudStandIn;
import com.veldarel.qnex.app.XQApplication;
import com.veldarel.qnex.network.JaRetrofit.RetrofitServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start (README): runs the cloud stand-in, points the app's server address at it,
 * launches the launcher activity as Android would and shows the screen it reaches: its texts,
 * and a picture in target/screen.png. With -Duser=NAME -Dpassword=PASSWORD it then logs in on
 * the login screen and shows the screen that follows (target/screen-2.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        CloudStandIn cloud = CloudStandIn.start(0);
        XQApplication app = XQApplication.getInstance();
        app.saveAddress(cloud.url());
        RetrofitServiceManager.getInstanse().init();
        System.out.println("Cloud stand-in at " + cloud.url() + " (users demo/demo123, teacher/teach123)");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        show(screen, "screen.png");
        // 4000 ms covers the splash screen's three-second wait before login starts; this second
        // show overwrites screen.png.
        screen = follow(screen, 4000);
        show(screen, "screen.png");

        String user = System.getProperty("user");
        if (user != null && !user.isEmpty()) {
            ((EditText) screen.findViewById(R.id.edtUserName)).setText(user);
            ((EditText) screen.findViewById(R.id.edtPassword)).setText(System.getProperty("password", ""));
            screen.findViewById(R.id.btnPriPol).performClick();
            run(100);
            screen.findViewById(R.id.btnLogin).performClick();
            screen = follow(screen, 5000);
            run(3000);
            show(screen, "screen-2.png");
            // A dialog draws in its own window, outside the activity's decor view, so its texts
            // are printed separately.
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog");
                texts(dialog.getWindow().getDecorView(), "  ");
            }
        }
        cloud.stop();
    }

    /**
     * Each pass advances the looper 100 ms, then sleeps 20 ms of real time so background threads
     * such as network calls can deliver; run(4000) is 40 passes, about 0.8 s of sleep.
     */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs the app for a while; the activity it then started, if any, created and shown. */
    private static Activity follow(Activity from, long millis) throws Exception {
        run(millis);
        // Intents without a component cannot be built into an activity and are skipped; with none
        // left, the current activity is returned.
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(from).getNextStartedActivity();
        }
        if (next == null) {
            return from;
        }
        return Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    private static void show(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        texts(root, "  ");
        // The w360dp-h640dp-xhdpi qualifier makes the screen 720 by 1280 pixels; the bitmap takes
        // the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", file);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getPath());
    }

    private static void texts(View view, String indent) {
        // A view that is not VISIBLE is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty fields print their hint instead.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The indent is passed on unchanged, so all lines share the same indent.
                texts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
