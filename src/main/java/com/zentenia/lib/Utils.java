/*
 * Logs an analytics event with a single parameter, "value", holding the given string.
 */
package com.zentenia.lib;

import com.flurry.android.FlurryAgent;

import java.util.Collections;

public class Utils {
    public static void reportFlurryEvent(String event, String value) {
        FlurryAgent.logEvent(event, Collections.singletonMap("value", value));
    }
}
