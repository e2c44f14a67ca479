package com.velvovik.vtplib.util;

import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * This class has package utility methods.
 */
public final class PackageUtils {
    /**Returns the entry whose activity belongs to the package, or null.*/
    public static ResolveInfo findResolveInfo(List<ResolveInfo> infos, String packageName) {
        for (ResolveInfo info : infos) {
            if (info.activityInfo != null && packageName.equals(info.activityInfo.applicationInfo.packageName)) {
                return info;
            }
        }
        return null;
    }
}
