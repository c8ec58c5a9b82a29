package com.syrano.homebridge.util;

import android.content.pm.PackageManager;

public abstract class PermissionUtil {
    /**
     * Checks permission request results.
     *
     * @param grantResults permission result
     * @return true if all permissions are granted, otherwise  return false.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length < 1) {
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
