/*
 * Asks for runtime permissions through a short-lived activity and reports the grant results to a
 * callback. requestPermission stores the permission names, callback and retry flag in static
 * fields and then launches this activity; onCreate reads those fields, so requestPermission must
 * run first. Below Android 6.0 no activity starts and the callback gets an all-zero array, and
 * zero is PERMISSION_GRANTED for every entry. onRequestPermissionsResult either asks again, when
 * retryOnDeny holds and the user can still be prompted, or passes the results to the callback and
 * finishes.
 */
package com.torvezo.remoteprojectmanagement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

public class ActPermissionGetter extends Activity {
    /**
     * Static so the new activity instance can read what requestPermission stored; a later call
     * replaces a pending request's callback, names and flag.
     */
    private static OnPermissionAsked onPermissionAsked;
    private static String[] arPermissions;
    private static boolean retryOnDeny;

    public static void requestPermission(Context context, OnPermissionAsked onPermissionAsked, boolean retryOnDeny, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            arPermissions = new String[permissions.length];
            ActPermissionGetter.onPermissionAsked = onPermissionAsked;
            ActPermissionGetter.retryOnDeny = retryOnDeny;
            for (int i = 0; i < permissions.length; i++) {
                arPermissions[i] = permissions[i];
            }
            context.startActivity(new Intent(context, ActPermissionGetter.class));
        } else {
            onPermissionAsked.run(new int[permissions.length]);
        }
    }

    private static final int REQUEST_PERMISSIONS = 125;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        // The loop reaches the last index only when every permission is already granted, and then
        // it reports all zeros; the first missing permission triggers a request for the whole
        // array.
        for (int i = 0; i < arPermissions.length; i++) {
            if (ActivityCompat.checkSelfPermission(this, arPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions();
                break;
            } else {
                if (i == arPermissions.length - 1) {
                    if (onPermissionAsked != null) {
                        onPermissionAsked.run(new int[arPermissions.length]);
                        finish();
                    }
                }
            }
        }
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, arPermissions, REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        if (requestCode == REQUEST_PERMISSIONS) {
            // granted starts false when the result array is shorter than the request, for example
            // an interrupted request that returns an empty array.
            boolean granted = grantResults.length == arPermissions.length, askAgain = retryOnDeny;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    // No rationale after a denial: the system denied it without asking.
                    askAgain &= ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                }
            }

            if (granted) {
                if (onPermissionAsked != null) {
                    onPermissionAsked.run(grantResults);
                    finish();
                }
            } else {
                // With retryOnDeny set, a denial the user gave asks again for the full set.
                if (askAgain) {
                    requestPermissions();
                } else {
                    onPermissionAsked.run(grantResults);
                    finish();
                }
            }

        }
    }

    public interface OnPermissionAsked {
        void run(@NonNull int[] grantResults);
    }
}
