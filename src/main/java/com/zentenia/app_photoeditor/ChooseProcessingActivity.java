package com.zentenia.app_photoeditor;

import android.app.Activity;
import android.content.Context;

import com.zentenia.lib.SettingsHelper;

/** The editor's entry: it receives the images as the "uris" extra. */
public class ChooseProcessingActivity extends Activity {
    /** Stores the effects the editor restores; null clears them. */
    public static void setSavedEffects(Context context, String effects) {
        // Renaming this key drops the effects saved under the old one.
        SettingsHelper.setString(context, "saved_effects", effects);
    }
}
