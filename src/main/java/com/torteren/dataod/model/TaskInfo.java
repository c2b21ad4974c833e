/*
 * Builds one app row at construction. The label comes from the package manager, and the memory
 * figure is summed once from the app's running processes, so later calls do not refresh it. The
 * checked, click and usage-time fields start as false, true and empty text and change only through
 * their setters.
 */
package com.torteren.dataod.model;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One app row of the boost and app-select lists: label, package and the memory its running
 * processes use (0 when none is visible to this app).
 */
public class TaskInfo {
    private final ApplicationInfo appinfo;
    private final String title;
    private final String packageName;
    private long mem;
    private boolean isChecked;
    private boolean isClickEnable = true;
    private String lastTimeUsed = "";
    private String totalTime = "";

    public TaskInfo(Context context, ApplicationInfo appInfo) {
        this.appinfo = appInfo;
        this.packageName = appInfo.packageName;
        PackageManager pm = context.getPackageManager();
        this.title = appInfo.loadLabel(pm).toString();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The running list can be null, which leaves pids empty and mem at 0.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        List<Integer> pids = new ArrayList<>();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // A process can host several packages; it counts when this package is any of them.
                if (process.pkgList != null && Arrays.asList(process.pkgList).contains(packageName)) {
                    pids.add(process.pid);
                }
            }
        }
        // No matching process means no memory query, and mem stays 0.
        if (!pids.isEmpty()) {
            int[] arrPid = new int[pids.size()];
            for (int i = 0; i < arrPid.length; i++) arrPid[i] = pids.get(i);
            Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(arrPid);
            // Example: processes at 20000 kB and 5000 kB give mem = 25000 * 1024 = 25600000 bytes.
            if (infos != null) {
                // getTotalPss is in kB
                for (Debug.MemoryInfo info : infos) mem += info.getTotalPss() * 1024L;
            }
        }
    }

    public ApplicationInfo getAppinfo() {
        return appinfo;
    }

    public String getTitle() {
        return title;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getMem() {
        return mem;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isClickEnable() {
        return isClickEnable;
    }

    public void setClickEnable(boolean clickEnable) {
        isClickEnable = clickEnable;
    }

    public String getLastTimeUsed() {
        return lastTimeUsed;
    }

    public void setLastTimeUsed(String lastTimeUsed) {
        this.lastTimeUsed = lastTimeUsed;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }
}
