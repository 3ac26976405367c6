/*
 * Stand-in for Google's ad consent SDK (not served by any registry). No ad server is asked: the
 * location is judged from the configuration locale's country (empty or in the EEA counts as "in
 * the EEA or unknown"), the status is kept in SharedPreferences, and the answer is posted to the
 * main looper, as the real SDK answers after its network round trip.
 */
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public class ConsentInformation {
    private static final List<String> EEA_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY",
            "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL",
            "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO");
    private static ConsentInformation instance;

    private final Context context;
    private boolean inEeaOrUnknown = true;

    private ConsentInformation(Context context) {
        this.context = context;
    }

    /** One instance per application. */
    public static synchronized ConsentInformation getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new ConsentInformation(application);
        }
        return instance;
    }

    /**
     * publisherIds is ignored and the failure callback never comes, unlike the real SDK, which
     * sends the IDs and reports failed requests.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        inEeaOrUnknown = country.isEmpty() || EEA_COUNTRIES.contains(country);
        final ConsentStatus status = ConsentStatus.valueOf(context.getSharedPreferences("consent_sdk",
                Context.MODE_PRIVATE).getString("status", ConsentStatus.UNKNOWN.name()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(status);
            }
        });
    }

    public void setConsentStatus(ConsentStatus status) {
        context.getSharedPreferences("consent_sdk", Context.MODE_PRIVATE).edit()
                .putString("status", status.name()).apply();
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return inEeaOrUnknown;
    }
}
