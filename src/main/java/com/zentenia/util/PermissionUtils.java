package com.zentenia.util;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionUtils {
    /** Runs onGranted at once when every permission is held, else asks for them. */
    public static void askPermission(Activity activity, String[] permissions, int requestCode, Runnable onGranted) {
        // A single missing permission is enough to request the whole array again.
        for (String permission : permissions) {
            // checkSelfPermission and requestPermissions need API 23 or later.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                // onGranted is not run here; the answer arrives later through the activity's
                // onRequestPermissionsResult with this requestCode.
                activity.requestPermissions(permissions, requestCode);
                return;
            }
        }
        onGranted.run();
    }

    /** Runs onGranted only when the code matches and every result is granted; an empty (cancelled) answer is denied. */
    public static void onRequestPermissionsResult(boolean codeMatches, int[] grantResults, Runnable onGranted, Runnable onDenied) {
        // Without the length check, an empty array would leave granted true.
        boolean granted = codeMatches && grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        (granted ? onGranted : onDenied).run();
    }
}
