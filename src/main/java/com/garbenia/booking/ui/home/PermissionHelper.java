/*
 * Requests the location and storage permissions at runtime and reports a refusal. checkPermissions
 * asks only for the ones missing, under request code 1001. The activity must forward its
 * onRequestPermissionsResult to the handler here, which ignores other codes.
 */
package com.garbenia.booking.ui.home;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限: location for the departure city, storage for the update download.
 */
public class PermissionHelper {
    /**
     * Private, so results are matched only inside onRequestPermissionsResult here.
     */
    private static final int REQUEST_CODE = 1001;
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Asks for the permissions not granted yet.
     */
    public static void checkPermissions(Activity activity) {
        List<String> missing = new ArrayList<String>();
        for (String permission : PERMISSIONS) {
            // Only permissions not yet granted are collected, so an earlier grant is not asked for
            // again.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When both are granted, no request or system dialog appears.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // One Toast at most, on the first refused permission; an empty result array shows nothing.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity, "未授予定位或存储权限，部分功能无法使用", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
}
