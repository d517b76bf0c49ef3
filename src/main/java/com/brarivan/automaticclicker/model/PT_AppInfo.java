package com.brarivan.automaticclicker.model;

import android.graphics.drawable.Drawable;

/**
 * An installed app as the app list shows it.
 */
public class PT_AppInfo {
    private final String name;
    private final String packageName;
    private final Drawable icon;

    public PT_AppInfo(String name, String packageName, Drawable icon) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }
}
