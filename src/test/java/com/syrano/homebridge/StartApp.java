package com.syrano.homebridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrano.homebridge.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (mvn -Pstart test): launches the manifest's MAIN/LAUNCHER activity the way a launcher does,
 * with the stand-ins of stubs/host running, lets the main looper and the app's background work run,
 * follows the activities it starts and prints the screen it lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("Launcher: " + intent.getComponent().getClassName());
        Activity activity = null;
        while (intent != null) {
            Class<? extends Activity> type;
            try {
                type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("Not in the build yet: " + intent.getComponent().getClassName());
                break;
            }
            activity = Robolectric.buildActivity(type, intent).setup().get();
            intent = settle(activity);
        }
        if (activity != null) {
            System.out.println("Screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
            print(activity.getWindow().getDecorView());
        }
    }

    /** Runs the main looper while background work goes on; returns the next activity started, if any. */
    static Intent settle(Activity activity) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    static void print(View view) {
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
