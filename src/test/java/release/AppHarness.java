package release;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.ui.View_UserLogin;
import com.meldavel.drarero.live.login.LoginManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import server.StandInServer;

/** Shared by the tests: the stand-in server, letting the app's threads and main looper run, reading the screen. */
public final class AppHarness {
    private static StandInServer server;

    private AppHarness() {
    }

    /** The stand-in API server with the shipped seed; the app's host setting points at it. */
    public static synchronized StandInServer server() {
        try {
            if (server == null) {
                server = StandInServer.start(0, "stubs/server/seed.json");
            }
            // again whenever another test JVM on this machine pointed it elsewhere (each test's app reads it)
            java.io.File kas = new java.io.File("/sdcard/drarero/drarero.kas");
            if (!kas.exists() || !server.hostConfig().equals(new String(java.nio.file.Files.readAllBytes(kas.toPath()), "UTF-8"))) {
                server.writeHostConfig(kas.getPath());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    /**
     * Starts the launcher as a user does and lets the splash run out; with a user name, logs that
     * seed user in from the login screen, which brings up the main tabs. Destroy it at the end of
     * the test: the launcher lets only one instance start.
     */
    public static ActivityController<MiroRoTV> start(String user, String password) {
        ActivityController<MiroRoTV> controller = Robolectric.buildActivity(MiroRoTV.class).setup();
        MiroRoTV activity = controller.get();
        idle(8000);
        idleUntil(() -> activity.findViewById(R.id.vp_main) != null
                || activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof View_UserLogin);
        if (user != null) {
            LoginManager.getInstance().loginWithPassword(user, password, activity, "");
            idle(8000);
            idleUntil(() -> activity.findViewById(R.id.vp_main) != null);
        }
        return controller;
    }

    /** Runs the main looper until {@code done} holds, for at most a minute of real time; false if it never did. */
    public static boolean idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle(200);
        }
        return true;
    }

    /** Runs the main looper for about {@code ms} of clock time while the app's worker threads answer. */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 100) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            frames(10);
        }
        // a Gallery fling (the home banner's auto-scroll) re-posts itself at the same instant until
        // its Scroller's time is up: let it end, as Robolectric's own idle() would spin on it
        for (int i = 0; i < 1000 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            frames(1);
        }
    }

    /**
     * Runs the main looper for {@code n} frames of 10 ms: the clock moves on, then the tasks due run,
     * at most 100 a frame, so a runnable that re-posts itself at once runs again in the next frame.
     */
    private static void frames(int n) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int f = 0; f < n; f++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            for (int i = 0; i < 100 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
        }
    }

    /** The text of every shown TextView under {@code v}, one per line. */
    public static String visibleText(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    /** Draws the activity's window into target/{@code name}.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File f = new File("target/" + name + ".png");
        try (OutputStream os = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return f;
    }
}
