package com.brarivan.automaticclicker.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the installed apps that can be launched, the ones a user can bring to the foreground.
 */
public class PT_AppsManager {
    private final PackageManager packageManager;

    public PT_AppsManager(Context context) {
        packageManager = context.getPackageManager();
    }

    public List<PT_AppInfo> getApps() {
        List<PT_AppInfo> apps = new ArrayList<PT_AppInfo>();
        for (ApplicationInfo info : packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (null != packageManager.getLaunchIntentForPackage(info.packageName)) {
                apps.add(new PT_AppInfo(info.loadLabel(packageManager).toString(), info.packageName, info.loadIcon(packageManager)));
            }
        }
        return apps;
    }
}
