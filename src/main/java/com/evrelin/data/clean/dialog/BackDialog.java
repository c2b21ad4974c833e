/*
 * Exit-confirmation dialog. It inflates dialog_back_app without a title bar, finds the yes and no
 * buttons by resource name through CleanTool, and sends both clicks to onClick. No dismisses the
 * dialog, and yes finishes the activity held in mContext.
 */
package com.evrelin.data.clean.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.evrelin.data.clean.utils.CleanTool;
import com.sdkad.controlads.R;

public class BackDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private Button btnYes, btnNo;
    private RelativeLayout rlNative;

    public BackDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_back_app);
        initView();
        // Context.getDrawable(int) exists only from API 21, so older devices keep the default
        // dialog background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setBackgroundDrawable(mContext.getDrawable(CleanTool.getIdColor(mContext, "transparent_color")));

        }

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private void initView() {
        rlNative = findViewById(R.id.backDialog_native_ads);
        // The button ids are looked up by resource name at runtime instead of through R constants.
        btnYes = findViewById(CleanTool.findViewId(mContext, "btn_yes"));
        btnNo = findViewById(CleanTool.findViewId(mContext, "btn_no"));
        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v == btnNo) {
            this.dismiss();
        } else if (v == btnYes) {
            // If mContext is not an Activity, the cast failure is caught and logged, and yes then
            // leaves the dialog open.
            try {
                ((Activity) mContext).finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
