/*
 * Decides whether the server offers a newer app version by comparing dotted version strings part
 * by part.
 */
package com.galvira.jbl.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class UpdateUtil {

    /** true when the server's version, dotted numbers, is newer than this app's versionName */
    public static boolean needUpdate(Context context, String serverVersion) {
        if (serverVersion == null) {
            return false;
        }
        String appVersion;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        String[] server = serverVersion.trim().split("\\.");
        String[] app = appVersion.trim().split("\\.");
        // Parts are compared as numbers and the first difference decides, so "1.0.10" beats
        // "1.0.9" because 10 > 9.
        for (int i = 0; i < Math.max(server.length, app.length); i++) {
            int s = number(server, i);
            int a = number(app, i);
            if (s != a) {
                return s > a;
            }
        }
        // Equal versions need no update.
        return false;
    }

    private static int number(String[] parts, int i) {
        try {
            // A missing or non-numeric part counts as 0, so "1.0" equals "1.0.0".
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
