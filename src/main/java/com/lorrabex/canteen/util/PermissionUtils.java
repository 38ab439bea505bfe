/*
 * Holds the activity that asks for permissions and passes that activity's results to a
 * PermissionGrant callback.
 */
package com.lorrabex.canteen.util;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionUtils {

    /**
     * The activity that asks for permissions; MainActivity sets it in onCreate and clears it in
     * onDestroy.
     */
    private static Activity mainActivity;

    public static void setMainActivity(Activity activity) {
        mainActivity = activity;
    }

    /**
     * Tells the grant of a request whose permissions were all granted; a denied or cancelled
     * request is not told.
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                int[] grantResults, PermissionGrant permissionGrant) {
        // An empty result array means the request was cancelled, so it counts as not granted.
        if (grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            // A single denied permission drops the whole request.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // The request code is passed on so the receiver can tell its requests apart.
        permissionGrant.onPermissionGranted(requestCode);
    }

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }
}
