// Stands in for the phone the app runs on: mounted external storage and its system font.
package com.syrano.homebridge.host;

import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;

import org.apache.commons.io.FileUtils;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Runs before the app is created in every Robolectric run (registered in META-INF/services). */
public class DeviceEnvironment implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each test's application is a new process: LocalBroadcastManager must not keep the last one's context.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // /system/fonts/DroidSans.ttf (PDFCreator's font, looked up as a file, then on the class path): the one
        // Robolectric's native runtime ships, put on the test class path under that name.
        try {
            File font = new File(new File(DeviceEnvironment.class.getResource("/robolectric.properties").toURI()).getParentFile(),
                    "system/fonts/DroidSans.ttf");
            if (!font.exists()) {
                FileUtils.copyInputStreamToFile(DeviceEnvironment.class.getResourceAsStream("/fonts/DroidSans.ttf"), font);
            }
        } catch (Exception e) {
            throw new IllegalStateException("no system font", e);
        }
    }
}
