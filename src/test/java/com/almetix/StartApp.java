/*
 * Launches the manifest's launcher activity as Android does: it resolves the MAIN/LAUNCHER intent
 * for the package and builds that activity. It then lets the main looper run for two seconds and
 * builds whatever activity the first one started. Finally it prints the visible text of that
 * screen's view tree. The Backend and the base URL come from AppTest's setup, and location
 * permissions are granted before launch.
 */
package com.almetix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: launches the manifest's launcher activity as Android does, with the backend
 * stand-in running and the location permission allowed, and prints the screen it reaches.
 * Run it with `mvn -B -q test -Dtest=StartApp`; the plain test run leaves it out.
 */
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in at " + backend.url());
        // Granted before any activity exists, so permission checks in onCreate already see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.almetix");
        // Uses the first activity that matches; get(0) throws if the manifest declares no
        // launcher.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // setup runs create, start and resume as a real launch would.
        Activity first = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        System.out.println("Launcher: " + info.activityInfo.name);
        // Advances the paused main-looper clock by two seconds, so delayed posts such as a timed
        // move to the next screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent reached = next(first);
        System.out.println("Reached: " + reached.getComponent().getClassName());
        // Built from the captured intent, so the next screen receives any extras the launcher put
        // on it.
        Activity screen = Robolectric.buildActivity(Class.forName(reached.getComponent().getClassName()).asSubclass(Activity.class), reached).setup().get();
        print(screen.getWindow().getDecorView());
    }

    static void print(View view) {
        // Invisible or gone views and their whole subtrees are skipped.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text prints the hint in brackets, e.g. an empty EditText with hint Email
            // prints EditText: [Email].
            System.out.println("  " + view.getClass().getSimpleName() + ": " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            // Recurses depth-first in child order, so lines come out in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
