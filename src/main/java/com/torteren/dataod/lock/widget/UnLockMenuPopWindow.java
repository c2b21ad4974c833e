/*
 * A popup window attached to an activity that also acts as a click listener; the package name and
 * desk flag are not stored.
 */
package com.torteren.dataod.lock.widget;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

public class UnLockMenuPopWindow extends PopupWindow implements View.OnClickListener{
    public UnLockMenuPopWindow(Activity context, String apkPackageName, boolean hasDesk) {
        super(context);
    }

    @Override
    public void onClick(View v) {

    }
}
