/*
 * Launches the app's launcher activity under Robolectric, prints what its screen shows, and lends
 * the tests launch() and pressBack(). start() reads comma-separated steps from the steps system
 * property, runs each one against the current activity and prints the screen after it. A relaunch
 * replaces the controller, so later steps act on the new activity. That activity still reads the
 * preferences the old one saved.
 */
package com.qualeto.pokmongoeggs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Starts the app under Robolectric as a launcher does and prints its screen; the README's start
 * command. -Dsteps="tap:10,back,wait:3000,relaunch" acts on it, printing the screen after each step.
 * Also the tests' way in: launch() and pressBack().
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Starts the activity that the manifest's launcher intent names, as a launcher does. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest's launcher entry, and its component gives
        // the class name, so the started class follows the manifest.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and visible, so its views can
        // be read and clicked as soon as this returns.
        return Robolectric.buildActivity(activity, intent).setup();
    }

    /** Presses and releases the back key now. */
    static void pressBack(Activity activity) {
        // Both events carry the same uptime, taken from the clock that SystemClock.sleep advances.
        long now = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
    }

    @Test
    public void start() throws Exception {
        // A device has been up a while when the app starts.
        SystemClock.sleep(Duration.ofHours(1).toMillis());
        ActivityController<? extends Activity> app = launch();
        print("start", app.get());
        // An unset property splits into one empty string, which the blank check skips. Spaces
        // after commas are harmless because each step is trimmed.
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.isBlank()) continue;
            String[] parts = step.trim().split(":");
            // The number after a colon is a count for tap and milliseconds for wait, and it is 1
            // when absent. back and relaunch ignore it, so back:3 presses once.
            int count = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
            switch (parts[0]) {
                case "tap":
                    for (int i = 0; i < count; i++) app.get().findViewById(R.id.button_egg).performClick();
                    break;
                case "back":
                    pressBack(app.get());
                    break;
                case "wait":
                    SystemClock.sleep(count);
                    break;
                case "relaunch":
                    // The old activity is taken down before the new one starts, as when the app is
                    // closed and reopened.
                    app.pause().stop().destroy();
                    app = launch();
                    break;
                default:
                    // An unknown step stops the run with an exception instead of being skipped.
                    throw new IllegalArgumentException("unknown step " + step);
            }
            print(step.trim(), app.get());
        }
    }

    private static void print(String step, Activity activity) {
        Button egg = activity.findViewById(R.id.button_egg);
        // This is the resource id the background was inflated from, printed below as its entry
        // name, for example button_egg.
        int picture = shadowOf(egg.getBackground()).getCreatedFromResId();
        System.out.println("== after " + step + (activity.isFinishing() ? " (screen closed)" : ""));
        // The launcher activity must be a MainActivity for this cast to succeed.
        System.out.println("action bar: " + ((MainActivity) activity).getSupportActionBar().isShowing()
                + ", title " + activity.getTitle());
        System.out.println("status bar: " + ((TextView) activity.findViewById(R.id.text_statbar)).getText());
        System.out.println("egg: [" + egg.getText() + "] on "
                + activity.getResources().getResourceEntryName(picture));
        System.out.println("comment: " + ((TextView) activity.findViewById(R.id.text_funny_comment)).getText());
        // This is the latest toast of the whole run, so it may come from an earlier step.
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
}
