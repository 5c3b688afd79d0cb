/*
 * Asks the context whether this process, identified by its own pid and uid, holds the named
 * permission.
 */
package com.calvoria.ad.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public final class PermissionHelper {

    public static boolean isPermissionGranted(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
