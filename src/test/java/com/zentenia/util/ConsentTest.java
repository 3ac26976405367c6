/*
 * Checks the stored consent values and the withdraw dialog over the home screen, with the country
 * set to Germany so the EEA case applies. One test ends by reusing ViewPrepareActivityTest.launch
 * to show that withdrawn consent makes the next splash launch ask again.
 */
package com.zentenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;

import com.best.photo.apps.doodle.shape.R;
import com.zentenia.app_photoeditor.HomeScreenActivity;
import com.zentenia.app_photoeditor.ViewPrepareActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class ConsentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void storedConsentDefaultsToNotAcceptedInEea() {
        // Nothing is stored yet, so both getters return their defaults.
        assertEquals(Consent.CONSENT_TYPE_NOT_ACCEPTED, Consent.getConsentType(app));
        assertTrue(Consent.isConsentEEA(app));

        Consent.setConsentType(app, Consent.CONSENT_TYPE_ACCEPTED_ONLY_NPA);
        // Both values read back as set, the location flag even though the locale is German.
        Consent.setConsentEEA(app, false);
        assertEquals(Consent.CONSENT_TYPE_ACCEPTED_ONLY_NPA, Consent.getConsentType(app));
        assertFalse(Consent.isConsentEEA(app));
    }

    @Test
    public void withdrawingConsentReturnsHomeAndNextLaunchAsksAgain() throws Exception {
        // Storage is granted because the test ends with a splash launch.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Consent.setConsentType(app, Consent.CONSENT_TYPE_ACCEPTED);
        ActivityController<HomeScreenActivity> home = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        // setup runs onResume, which sets the static flag.
        assertTrue(HomeScreenActivity.isActivityActive);

        Consent.showWithdrawConsentDialog(home.get());
        // buttonYes resets consent to not accepted and restarts the home screen, finishing the
        // current one.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
        assertEquals(Consent.CONSENT_TYPE_NOT_ACCEPTED, Consent.getConsentType(app));
        assertEquals(HomeScreenActivity.class.getName(),
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.get().isFinishing());
        // Pausing the old instance clears the static flag before the next launch.
        home.pause().stop().destroy();
        assertFalse(HomeScreenActivity.isActivityActive);

        ViewPrepareActivityTest.launch();
        // With consent reset, the splash shows the dialog again.
        assertNotNull(ViewPrepareActivityTest.consentDialog());
    }

    @Test
    public void declineWithdrawalOnlyDismisses() {
        Consent.setConsentType(app, Consent.CONSENT_TYPE_ACCEPTED);
        HomeScreenActivity activity = Robolectric.setupActivity(HomeScreenActivity.class);

        Consent.showWithdrawConsentDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // buttonNo only closes the dialog: consent stays, nothing starts and the activity keeps
        // running.
        dialog.findViewById(R.id.buttonNo).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Consent.CONSENT_TYPE_ACCEPTED, Consent.getConsentType(app));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
