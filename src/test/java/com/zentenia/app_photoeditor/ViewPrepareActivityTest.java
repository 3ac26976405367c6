/*
 * Launches the splash activity under Robolectric and checks where each launch leads: asset copy
 * and stored version, the consent dialog's three answers, a viewed image, a failed copy that is
 * retried, a denied storage permission and the analytics session. launch waits for queued
 * AsyncTask work and then idles the main looper, so results posted from the background have
 * arrived before any assertion. Files and preferences written by one launch stay visible to a
 * second launch in the same test.
 */
package com.zentenia.app_photoeditor;

import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.DAYS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;

import com.best.photo.apps.doodle.shape.R;
import com.zentenia.core.opencv.OpenCVLoader;
import com.zentenia.lib.SettingsHelper;
import com.zentenia.util.Consent;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Country DE is in the EEA list that ConsentInformation checks, so the consent dialog is the
 * default path; single tests override the qualifier.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class ViewPrepareActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantStorage() {
        // Granted before each test so launches pass the storage check; the denial test revokes it
        // again.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the splash in a fresh process, as the launcher would, and runs the asset copy and the consent answer. */
    static ActivityController<ViewPrepareActivity> launch(Intent intent) throws Exception {
        // Static flags outlive an activity within the same JVM, so a second launch in one test
        // would otherwise see the state left by the first.
        ViewPrepareActivity.isActivityActive = false;
        HomeScreenActivity.isActivityActive = false;
        ActivityController<ViewPrepareActivity> controller = Robolectric.buildActivity(ViewPrepareActivity.class, intent).setup();
        CountDownLatch copied = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so when this marker counts down, any
        // task queued before it with AsyncTask.execute, such as the asset copy, has ended.
        AsyncTask.SERIAL_EXECUTOR.execute(copied::countDown);
        assertTrue(copied.await(10, SECONDS));
        // Idling then runs what those tasks and the consent lookup posted to the main thread, such
        // as onPostExecute and onConsentInfoUpdated.
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    public static ActivityController<ViewPrepareActivity> launch() throws Exception {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /** The consent dialog when it is the latest dialog and showing, else null. */
    public static Dialog consentDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Requiring btnConsentYes keeps other dialogs, such as the withdraw dialog in ConsentTest,
        // from being taken for the consent dialog.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btnConsentYes) != null ? dialog : null;
    }

    static void assertEditorOpened(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseProcessingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("uris"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchInEeaCopiesAssetsAndYesOpensEditor() throws Exception {
        ViewPrepareActivity activity = launch().get();

        File target = app.getExternalFilesDir(null);
        // Only top-level names are checked; a folder asset counts as copied once its folder
        // exists.
        for (String name : app.getAssets().list("")) {
            assertTrue(name, new File(target, name).exists());
        }
        assertEquals("1.0", SettingsHelper.getString(app, "last_version", ""));
        consentDialog().findViewById(R.id.btnConsentYes).performClick();
        assertEquals(Consent.CONSENT_TYPE_ACCEPTED, Consent.getConsentType(app));
        assertEditorOpened(activity);
    }

    @Test
    public void consentNoTextAndPrivacyLink() throws Exception {
        ViewPrepareActivity activity = launch().get();
        Dialog dialog = consentDialog();

        // The privacy link is expected to leave the dialog open, since No is tapped on it
        // afterwards.
        dialog.findViewById(R.id.tvConsent).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(app.getString(R.string.privacy_policy_url), browser.getDataString());
        dialog.findViewById(R.id.tvConsentNo).performClick();
        assertEquals(Consent.CONSENT_TYPE_ACCEPTED_ONLY_NPA, Consent.getConsentType(app));
        assertEditorOpened(activity);
    }

    @Test
    public void backKeyInConsentDialogStoresRefusalAndFinishes() throws Exception {
        ViewPrepareActivity activity = launch().get();

        consentDialog().onBackPressed();
        shadowOf(getMainLooper()).idle();
        // contains proves the refusal was written, because an empty store already reads back as
        // CONSENT_TYPE_NOT_ACCEPTED, as ConsentTest shows.
        assertTrue(app.getSharedPreferences("consent", 0).contains("consent_type"));
        assertEquals(Consent.CONSENT_TYPE_NOT_ACCEPTED, Consent.getConsentType(app));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    /**
     * With country US, outside the EEA list, no dialog appears and consent is expected to be
     * stored as accepted without asking.
     */
    @Test
    @Config(qualifiers = "en-rUS")
    public void outsideEeaOpensEditorWithoutDialog() throws Exception {
        ViewPrepareActivity activity = launch().get();

        assertNull(consentDialog());
        assertFalse(Consent.isConsentEEA(app));
        assertEquals(Consent.CONSENT_TYPE_ACCEPTED, Consent.getConsentType(app));
        assertEditorOpened(activity);
    }

    @Test
    public void imageFromAnotherAppWithStoredConsentGoesStraightToEditor() throws Exception {
        Consent.setConsentType(app, Consent.CONSENT_TYPE_ACCEPTED_ONLY_NPA);
        Uri image = Uri.parse("content://media/external/images/media/7");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(image, "image/jpeg");
        // Confirms that the manifest routes an image VIEW intent to the splash before launching
        // with it.
        assertEquals(ViewPrepareActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ViewPrepareActivity activity = launch(view).get();

        assertNull(consentDialog());
        // peekNextStartedActivity leaves the intent queued for assertEditorOpened, which consumes
        // it.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        assertArrayEquals(new Parcelable[] { image }, next.getParcelableArrayExtra("uris"));
        assertEditorOpened(activity);
    }

    @Test
    public void laterLaunchOfSameVersionSkipsCopyAndAsksConsentOnceResumed() throws Exception {
        launch();
        consentDialog().dismiss();
        File copied = new File(app.getExternalFilesDir(null), app.getAssets().list("")[0]);
        // Deleting a copied file shows whether the second launch copies again; it must not.
        assertTrue(copied.delete());

        ViewPrepareActivity activity = launch().get();
        assertFalse(copied.exists());
        // FlurryAgent writes each call to android.util.Log under its own tag, so the skip shows in
        // the log.
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(l -> l.msg.equals("logEvent NoNeedCopyAssets")));
        consentDialog().findViewById(R.id.btnConsentYes).performClick();
        assertEditorOpened(activity);
    }

    @Test
    public void failedCopyWarnsGoesOnAndIsRetriedNextLaunch() throws Exception {
        File copied = new File(app.getExternalFilesDir(null), app.getAssets().list("")[0]);
        // The parent is the external files folder itself; a plain file at that path makes every
        // write under it fail.
        File blocker = copied.getParentFile();
        assertTrue(blocker.createNewFile());

        launch();
        assertEquals("free disk space, please!", ShadowToast.getTextOfLatestToast());
        assertNotNull(consentDialog());
        // The default of true makes this pass only when false was stored, and the reverse default
        // below only when true was.
        assertFalse(app.getSharedPreferences("copy_files", 0).getBoolean("copy_files_result", true));

        assertTrue(blocker.delete());
        // Same version as before, yet the copy is expected to run again after the stored failure.
        launch();
        assertTrue(copied.exists());
        assertTrue(app.getSharedPreferences("copy_files", 0).getBoolean("copy_files_result", false));
    }

    @Test
    public void deniedStoragePermissionWarnsAndStays() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ViewPrepareActivity activity = launch().get();
        // No answer to the request arrives by itself, so the denial is passed in directly below.
        assertEquals(ViewPrepareActivity.REQUEST_BUTTON_PHOTO, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(ViewPrepareActivity.REQUEST_BUTTON_PHOTO,
                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals("Did not get the necessary authority", ShadowToast.getTextOfLatestToast());
        assertNull(consentDialog());
        // The first started intent is the permission request; consuming it leaves null, showing
        // that no editor was opened.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void analyticsSessionFollowsStartAndStopAndNativeLoadFailureIsSurvived() throws Exception {
        // Three days and one minute ago truncates to days=3 in the retention event.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - DAYS.toMillis(3) - 60000;
        launch().pause().stop();

        // Native loading fails in this test environment, so the launch above shows the splash goes
        // on without OpenCV.
        assertFalse(OpenCVLoader.initDebug());
        List<String> logged = ShadowLog.getLogsForTag("FlurryAgent").stream().map(l -> l.msg).collect(Collectors.toList());
        assertTrue(logged.contains("onStartSession " + app.getString(R.string.flurryApiKey)));
        assertTrue(logged.contains("logEvent Retention {days=3}"));
        assertEquals("onEndSession", logged.get(logged.size() - 1));
    }
}
