/*
 * Plain data for one junk entry, fixed at construction except for the tick state, which only
 * setCheck changes. Whoever builds it supplies the package, label, icon, size, kind and path, and
 * the getters return exactly what was passed in.
 */
package com.torteren.dataod.model;

import android.graphics.drawable.Drawable;

/**
 * One entry of the junk-file list. Type 0 is an old APK, 1 an app cache (empty path), 2 a file in
 * Downloads and 3 a large file.
 */
public class ChildItem {
    private final String packageName;
    private final String applicationName;
    private final Drawable icon;
    private final long cacheSize;
    private final int type;
    private final String path;
    /**
     * The only field that can change after construction; nothing here ties it to the group's tick.
     */
    private boolean check;

    public ChildItem(String packageName, String applicationName, Drawable icon, long cacheSize,
                     int type, String path, boolean check) {
        this.packageName = packageName;
        this.applicationName = applicationName;
        this.icon = icon;
        this.cacheSize = cacheSize;
        this.type = type;
        this.path = path;
        this.check = check;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
