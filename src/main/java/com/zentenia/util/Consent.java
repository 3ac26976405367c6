/*
 * Stores ad consent choices in private SharedPreferences and shows the dialogs that collect or
 * withdraw them. The consent type lives in the "consent" file and defaults to not accepted. The
 * EEA flag lives in a separate "consent_eea" file and defaults to true. showConsentDialog skips
 * the dialog when an accepting type is already stored; otherwise each answer stores a type, runs
 * the follow-up callback and dismisses the dialog.
 */
package com.zentenia.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.best.photo.apps.doodle.shape.R;
import com.flurry.android.FlurryAgent;
import com.zentenia.app_photoeditor.HomeScreenActivity;
import com.zentenia.app_photoeditor.ViewPrepareActivity;

public class Consent {
    public final static int CONSENT_TYPE_NOT_ACCEPTED = 0;
    public final static int CONSENT_TYPE_ACCEPTED = 1;
    /**
     * Stored by the "No" control of the consent dialog, yet showConsentDialog treats it like
     * ACCEPTED as a prior answer.
     */
    public final static int CONSENT_TYPE_ACCEPTED_ONLY_NPA = 2;

    public final static int getConsentType(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
        return sharedPref.getInt("consent_type", CONSENT_TYPE_NOT_ACCEPTED);
    }


    public final static void setConsentType(Context context, int value) {
        SharedPreferences sharedPref = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("consent_type", value);
        editor.commit();
    }

    public final static boolean isConsentEEA(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("consent_eea", Context.MODE_PRIVATE);
        // With nothing stored, the user is treated as inside the EEA.
        return sharedPref.getBoolean("consent_eea", true);
    }

    public final static void setConsentEEA(Context context, boolean value) {
        SharedPreferences sharedPref = context.getSharedPreferences("consent_eea", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("consent_eea", value);
        editor.commit();
    }

    public static void showConsentDialog(final Activity activity, final Runnable askPermissionRunnable, final Runnable alreadyConsentedRunnable) {
        int consentType = getConsentType(activity);
        // Either accepting type counts as a prior answer, so no dialog is built and only
        // alreadyConsentedRunnable runs.
        if (consentType == CONSENT_TYPE_ACCEPTED || consentType == CONSENT_TYPE_ACCEPTED_ONLY_NPA) {
            if (alreadyConsentedRunnable != null) {
                alreadyConsentedRunnable.run();
            }
        } else {
            final Dialog dialog = new Dialog(activity);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.consent_bg);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A tap outside the dialog does not close it, but cancelling with Back still reaches
            // the cancel listener below.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.consent_dialog);
            TextView textview = dialog.findViewById(R.id.tvConsent);
            // Opens the privacy policy URL from resources in a browser and leaves the dialog open.
            textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FlurryAgent.logEvent("Privacy Policy");
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.privacy_policy_url)));
                    activity.startActivity(browserIntent);
                }
            });
            dialog.findViewById(R.id.btnConsentYes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The type is stored before the callback runs, so the callback already sees
                    // full consent.
                    Consent.setConsentType(activity, Consent.CONSENT_TYPE_ACCEPTED);
                    if (askPermissionRunnable != null) {
                        askPermissionRunnable.run();
                    }
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.tvConsentNo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Consent.setConsentType(activity, Consent.CONSENT_TYPE_ACCEPTED_ONLY_NPA);
                    if (askPermissionRunnable != null) {
                        askPermissionRunnable.run();
                    }
                    dialog.dismiss();
                }
            });
            // Cancelling stores NOT_ACCEPTED and finishes the host activity, so the dialog appears
            // again on the next attempt.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    Consent.setConsentType(activity, Consent.CONSENT_TYPE_NOT_ACCEPTED);
                    activity.finish();
                }
            });
            // The dialog is shown only while one of these screens is resumed, and any error from
            // show() is ignored; if neither screen is active, no callback runs.
            if (ViewPrepareActivity.isActivityActive|| HomeScreenActivity.isActivityActive) {
                try { dialog.show(); } catch(Throwable ignored) {}
            }
        }
    }

    /**
     * Confirming resets consent to not accepted, opens HomeScreenActivity and finishes the current
     * activity, so a later showConsentDialog shows the dialog again. Declining only dismisses the
     * dialog.
     */
    public static void showWithdrawConsentDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.consent_bg);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.consent_dialog2);
        dialog.findViewById(R.id.buttonYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Consent.setConsentType(activity, Consent.CONSENT_TYPE_NOT_ACCEPTED);
                activity.startActivity(new Intent(activity, HomeScreenActivity.class));
                activity.finish();
            }
        });
        dialog.findViewById(R.id.buttonNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        try {dialog.show();} catch(Throwable ignored) {}
    }
}
