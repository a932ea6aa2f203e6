/*
 * Asks for the app's dangerous permissions at runtime. checkAndRequestPermissions chooses the
 * request code from what is still missing, so the result handler can tell a missing camera apart
 * from missing storage or location. When all three permissions are held, it asks for nothing.
 */
package com.zalbetia.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

/**
 * Runtime permission requests. ActivityLaserLevel.onRequestPermissionsResult reads the camera at
 * index 0 and the location at index 2, so every request lists all three in this order.
 */
public class PermissionsUtils {

    /** Asked for when the camera is missing: the result rebuilds the preview or closes the screen. */
    public static final int REQUEST_CAMERA = 0;
    /** Asked for when only storage or location is missing. */
    public static final int REQUEST_LOCATION = 2;
    /**
     * Requests only storage, so its result arrays have one entry.
     */
    public static final int REQUEST_WRITE_EXTERNAL = 3;

    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static void checkAndRequestPermissions(Activity activity) {
        // The camera is checked first. Without it the request uses REQUEST_CAMERA even when the
        // other two are already held.
        if (!isGranted(activity, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CAMERA);
        } else if (!isGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || !isGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Reached only when the camera is granted; the full list is still asked for, so the
            // indices stay the same.
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_LOCATION);
        }
    }

    public static void requestWriteExternalPermission(Activity activity) {
        // A single-permission request under its own code, apart from the three-permission list.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL);
    }

    private static boolean isGranted(Activity activity, String permission) {
        return ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
