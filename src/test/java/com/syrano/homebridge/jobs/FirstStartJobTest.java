package com.syrano.homebridge.jobs;

import android.content.Context;
import android.content.Intent;

import com.syrano.homebridge.SyranoMobilePrefsFile_;
import com.syrano.homebridge.activity.AuthActivity_;
import com.syrano.homebridge.activity.StartingActivity_;
import com.syrano.homebridge.activity.TOSActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FirstStartJobTest {

    /** The launcher's intent reaches the activity StartingActivity routes to. */
    static Intent launch(Context context) {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(StartingActivity_.class.getName(), launcher.getComponent().getClassName());
        Robolectric.buildActivity(StartingActivity_.class, launcher).setup();
        return JobFixture.nextActivity();
    }

    @Test
    public void termsAreShownOnceThenTheLoginScreen() {
        Context app = JobFixture.start();
        SyranoMobilePrefsFile_ prefs = new SyranoMobilePrefsFile_(app);

        Intent terms = launch(app);
        assertEquals(TOSActivity_.class.getName(), terms.getComponent().getClassName());
        TOSActivity_ declined = Robolectric.buildActivity(TOSActivity_.class, terms).setup().get();
        declined.declineButton.performClick();
        assertTrue(declined.isFinishing());
        assertFalse(prefs.PREF_TOS_AGREED().get());

        TOSActivity_ tos = Robolectric.buildActivity(TOSActivity_.class, launch(app)).setup().get();
        tos.agreeButton.performClick();
        assertTrue(prefs.PREF_TOS_AGREED().get());
        assertTrue(tos.isFinishing());
        Intent next = JobFixture.nextActivity();
        assertEquals(StartingActivity_.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(StartingActivity_.class, next).setup();
        assertEquals(AuthActivity_.class.getName(), JobFixture.nextActivity().getComponent().getClassName());

        // a second start skips the terms
        assertEquals(AuthActivity_.class.getName(), launch(app).getComponent().getClassName());
    }
}
