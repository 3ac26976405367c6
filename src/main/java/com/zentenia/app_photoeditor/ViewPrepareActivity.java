/*
 * Splash screen that gets the app ready and then hands off to ChooseProcessingActivity. On
 * creation it keeps the image Uri from an ACTION_VIEW intent and copies bundled assets when the
 * app version changed or the last copy failed. It then asks for storage write permission,
 * refreshes the ad consent status, and only after consent is settled starts the next activity with
 * the Uri and finishes itself. The copy step moves on to the permission step whether the copy
 * succeeds or fails. isActivityActive is shared with Consent, which shows its dialog only while
 * this screen or the home screen is resumed.
 */
package com.zentenia.app_photoeditor;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.best.photo.apps.doodle.shape.R;
import com.flurry.android.FlurryAgent;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.zentenia.billing.v3.BillingActivity;
import com.zentenia.core.CopyAssetsAsyncTask;
import com.zentenia.core.opencv.OpenCVLoader;
import com.zentenia.lib.ExceptionHandler;
import com.zentenia.lib.MarketingHelper;
import com.zentenia.lib.SettingsHelper;
import com.zentenia.lib.Utils;
import com.zentenia.util.Consent;
import com.zentenia.util.PermissionUtils;

public class ViewPrepareActivity extends BillingActivity {
    /**
     * Static flag that is true between onResume and onPause; Consent reads it to decide whether
     * its dialog may be shown.
     */
    public static boolean isActivityActive = false;
    /**
     * Request code passed to askPermission and matched again in onRequestPermissionsResult, so the
     * result can be tied to the storage request.
     */
    public static final int REQUEST_BUTTON_PHOTO = 100;

    @Override
    protected String getFlurryKey() {
        return getString(R.string.flurryApiKey);
    }

    /**
     * Runs once when the class loads, before any instance exists: the OpenCV init result is
     * reported as an analytics event, and an Error from loading the native "processing" library is
     * caught and passed to ExceptionHandler so the class load still completes.
     */
    static
    {
        if (!OpenCVLoader.initDebug()) {
            Utils.reportFlurryEvent("OpenCVLoader","ERROR");
        } else {
            Utils.reportFlurryEvent("OpenCVLoader","OK");
        }
        try {
            System.loadLibrary("processing");
        } catch(Error e) {
            e.printStackTrace();
            new ExceptionHandler(e, "LoadLibrary");
        }
    }

    @Override
    protected String getRemoveAdsPurchaseId() {
        return "remove_ads";
    }

    @Override
    protected int getRootLayout() {
        return R.layout.splash_screen;
    }

    @Override
    protected int getPortraitLayout() {
        return R.layout.splash_screen;
    }

    @Override
    protected int getLandscapeLayout() {
        return R.layout.splash_screen;
    }

    @Override
    protected View getRemoveAdsButton() {
        return null;
    }

    @Override
    protected String getItemPurchasedNotification(String product, boolean subscription) {
        return null;
    }

    @Override
    protected void onItemPurchased(String product, boolean subscription) {}

    @Override
    protected void onRestoreFinished() {}

    @Override
    public void onResume() {
        isActivityActive = true;
        Utils.reportFlurryEvent("onResume", this.toString());
        super.onResume();
    }

    @Override
    public void onPause() {
        isActivityActive = false;
        Utils.reportFlurryEvent("onPause", this.toString());
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so these calls
        // must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());

        // Only ACTION_VIEW launches carry an image; otherwise imgUris stays null and that null is
        // forwarded under "uris".
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                imgUris = new Parcelable[1];
                imgUris[0] = uri;
            }
        }

        // This is only logged; startup goes on even when no external files directory is available.
        if (getApplicationContext().getExternalFilesDir(null) == null) {
            FlurryAgent.logEvent("ExternalFilesDirNotExist");
        }

        // isNewVersion is evaluated first and saves the current version as a side effect, so the
        // copy runs once per version change and again on every launch after a copy that failed.
        if (isNewVersion() || !getCopyFilesResult()) {
            new CopyAssetsAsyncTask(getApplicationContext()) {
                @Override
                protected void onPostExecute(Boolean success) {
                    super.onPostExecute(success);

                    // The result is saved so that a failed copy is retried on the next launch even
                    // if the version is unchanged; both outcomes go on to afterFilesCopied, and
                    // the failure path shows a low-space toast first.
                    setCopyFilesResult(success);
                    if (success) {
                        afterFilesCopied();
                    } else {
                        Toast.makeText(getApplicationContext(), "free disk space, please!", Toast.LENGTH_LONG).show();
                        afterFilesCopied();
                    }
                }
            }.execute();
        } else {
            FlurryAgent.endTimedEvent("Splash");
            FlurryAgent.logEvent("NoNeedCopyAssets");

            afterFilesCopied();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The analytics session is opened here for each start and closed in onStop.
        FlurryAgent.onStartSession(getApplicationContext(), getString(R.string.flurryApiKey));
        MarketingHelper.reportRetantion(this, null);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getApplicationContext());
    }

    /**
     * When the storage permission check lets the flow go on, this Runnable enters the consent
     * step; any Throwable thrown by requestConsent is swallowed.
     */
    private void afterFilesCopied() {
        PermissionUtils.askPermission(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_BUTTON_PHOTO,
                new Runnable() { @Override public void run() { try {
                    requestConsent(); } catch (Throwable ignored) {}
                } } );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The boolean tells PermissionUtils whether this result belongs to the storage request.
        // The first Runnable goes on to consent, and the second only shows a toast, so a denial
        // does not reach the next activity.
        PermissionUtils.onRequestPermissionsResult(requestCode == REQUEST_BUTTON_PHOTO, grantResults,
                new Runnable() { @Override public void run() { try {
                    requestConsent(); } catch (Throwable ignored) {} } },
                new Runnable() { @Override public void run() {
                    Toast.makeText(ViewPrepareActivity.this, "Did not get the necessary authority", Toast.LENGTH_SHORT).show();
                } });
    }

    /**
     * Asks the Google consent SDK for the user's status under publisher ids taken from the ad
     * unit. It shows the consent dialog for EEA users, users with an unknown location, or when the
     * lookup fails; otherwise it records acceptance. Each branch ends in startNextActivity, either
     * directly or through the dialog callbacks.
     */
    private void requestConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String defaultPublisherId = "pub-XXXXXXXXXXXXXXXX";
        String adUnitId = getString(R.string.adUnitId);
        // The publisher id is the part of the ad unit id before the first "/", with "ca-app-pub-"
        // changed to "pub-"; for example "ca-app-pub-123/456" becomes "pub-123". An ad unit string
        // of "0000" selects the fixed default id instead.
        String[] publisherIds = adUnitId.equals("0000") ? new String[] { defaultPublisherId } :
                new String[] { adUnitId.replace("ca-app-pub-", "pub-").split("/")[0] };
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                ConsentInformation.getInstance(ViewPrepareActivity.this).setConsentStatus(consentStatus);
                // Both callbacks passed to showConsentDialog start the next activity, so the
                // dialog only delays the move; when a consent type is already stored, the move
                // happens at once.
                if (ConsentInformation.getInstance(ViewPrepareActivity.this).isRequestLocationInEeaOrUnknown()) {
                    Consent.setConsentEEA(ViewPrepareActivity.this, true);
                    Consent.showConsentDialog(ViewPrepareActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            startNextActivity();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            startNextActivity();
                        }
                    });
                } else {
                    // Outside the EEA, consent is stored as fully accepted without asking the
                    // user.
                    Consent.setConsentEEA(ViewPrepareActivity.this, false);
                    Consent.setConsentType(ViewPrepareActivity.this, Consent.CONSENT_TYPE_ACCEPTED);
                    startNextActivity();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String s) {
                Consent.setConsentEEA(ViewPrepareActivity.this, true);
                Consent.showConsentDialog(ViewPrepareActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        startNextActivity();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        startNextActivity();
                    }
                });
            }
        });
    }

    /**
     * Compares the stored "last_version" with the installed versionName and writes the new name
     * when they differ, so it returns true only once per change. If the app's own package cannot
     * be found, the result also counts as a new version and forces an asset copy.
     */
    private boolean isNewVersion() {
        String lastVersion = SettingsHelper.getString(this, "last_version", "");
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pi.versionName;
            if (lastVersion.equals(version)) {
                return false;
            } else {
                SettingsHelper.setString(this, "last_version", version);
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Defaults to true when nothing is stored, so a missing record never forces a copy by itself.
     */
    private boolean getCopyFilesResult() {
        SharedPreferences preferences = getSharedPreferences("copy_files", MODE_PRIVATE);
        return preferences.getBoolean("copy_files_result", true);
    }

    private void setCopyFilesResult(boolean value) {
        SharedPreferences preferences = getSharedPreferences("copy_files", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("copy_files_result", value);
        // commit() writes synchronously, so the result is on disk before the flow continues.
        editor.commit();
    }

    /**
     * Clears the saved effects, passes the image Uri array (possibly null) as "uris", and finishes
     * so that Back does not return to the splash screen.
     */
    protected void startNextActivity() {
        ChooseProcessingActivity.setSavedEffects(this, null);
        Intent intent = new Intent(getApplicationContext(), ChooseProcessingActivity.class);
        intent.putExtra("uris", imgUris);
        startActivity(intent);
        finish();
    }

    /**
     * Holds the Uri from an ACTION_VIEW launch; it is assigned only in onCreate.
     */
    private Parcelable[] imgUris;

    public int getLayoutResource() {
        return R.layout.splash_screen;
    }
}
