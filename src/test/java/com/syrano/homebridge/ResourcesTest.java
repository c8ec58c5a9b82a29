/*
 * Checks under Robolectric that the merged manifest's activities resolve and load as Activity
 * classes. It also checks that a fixed run of raw resources are WAVE files.
 */
package com.syrano.homebridge;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyManifestActivityResolvesToItsClass() throws Exception {
        PackageManager pm = context.getPackageManager();
        ActivityInfo[] activities = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // A lower bound, so an empty or short activity list cannot pass the loop trivially.
        assertTrue(activities.length > 20);
        for (ActivityInfo info : activities) {
            // The component must resolve through PackageManager to the same name it was declared
            // with.
            assertEquals(info.name, pm.getActivityInfo(new ComponentName(context, info.name), 0).name);
            // Class.forName throws if the class is absent, which fails the test before the type
            // check.
            assertTrue(info.name, Activity.class.isAssignableFrom(Class.forName(info.name)));
        }
        assertEquals("com.syrano.homebridge.activity.StartingActivity_",
                pm.getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
    }

    /** PlaySoundTask, the services and the Application name their default sounds only by these numbers. */
    @Test
    public void numberedDefaultSoundsAreRawWaveFiles() throws Exception {
        // Eleven ids, from the first to the last in steps of 4.
        for (int id = 2131623936; id <= 2131623976; id += 4) {
            assertEquals("raw", context.getResources().getResourceTypeName(id));
            byte[] header = new byte[12];
            try (InputStream in = context.getResources().openRawResource(id)) {
                new DataInputStream(in).readFully(header);
            }
            String text = new String(header, "US-ASCII");
            // A WAVE file's first 12 bytes are "RIFF", a 4-byte size and "WAVE".
            assertTrue(text, text.startsWith("RIFF") && text.endsWith("WAVE"));
        }
    }
}
