/*
 * Reports how many whole days have passed since the app was first installed, as a retention event
 * with optional extra parameters.
 */
package com.zentenia.lib;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MarketingHelper {
    /** Logs "Retention" with the whole days since the app's first install, plus the extra parameters. */
    public static void reportRetantion(Activity activity, Map<String, String> extra) {
        long firstInstallTime;
        try {
            firstInstallTime = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            // Without the package info there is no install time, so the error is reported and no
            // event is sent.
            new ExceptionHandler(e, "reportRetantion");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        // toDays truncates, so 3 days and 60 seconds gives "3"; an extra "days" entry, added after
        // this one, replaces it.
        params.put("days", String.valueOf(
                TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - firstInstallTime)));
        if (extra != null) {
            params.putAll(extra);
        }
        FlurryAgent.logEvent("Retention", params);
    }
}
