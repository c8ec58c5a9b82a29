/*
 * Checks under Robolectric that the manifest's launch intent names StartingActivity_. It also
 * checks that this activity is not destroyed after being driven through setup.
 */
package com.syrano.homebridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syrano.homebridge.activity.StartingActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherActivityOfTheManifestStarts() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(StartingActivity_.class.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start, postCreate, resume and visible.
        Activity activity = Robolectric.buildActivity(StartingActivity_.class, intent).setup().get();
        assertFalse(activity.isDestroyed());
    }
}
