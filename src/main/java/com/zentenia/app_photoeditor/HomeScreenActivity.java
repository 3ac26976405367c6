/*
 * Keeps a static flag true between onResume and onPause so other code can tell whether the home
 * screen is in front.
 */
package com.zentenia.app_photoeditor;

import android.app.Activity;

public class HomeScreenActivity extends Activity {
    public static boolean isActivityActive = false;

    @Override
    public void onResume() {
        isActivityActive = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        isActivityActive = false;
        super.onPause();
    }
}
