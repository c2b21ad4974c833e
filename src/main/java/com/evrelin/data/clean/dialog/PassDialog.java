/*
 * Shows a blocking update prompt when PreferUtils.isOpenDialogUpdate says it should open. The
 * dialog cannot be cancelled. Its positive button finishes the activity and ends the process, and
 * its negative button opens the store for a package name read from preferences. On API 17 and
 * above, a dismiss listener also finishes the activity whenever the dialog closes.
 */
package com.evrelin.data.clean.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.evrelin.data.clean.utils.CleanTool;
import com.evrelin.data.clean.utils.PreferUtils;

public class PassDialog {
    public static void showDialogUpdate(final Activity activity) {
        try {
            // The package-info lookup throws the checked NameNotFoundException, which is the only
            // exception caught here, and when it fires the dialog is skipped.
            Log.e("MY_LOG Version ", activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);

            if (PreferUtils.isOpenDialogUpdate(activity)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("New version available");
                builder.setMessage("Please, update app to new version to continue using.");
                builder.setCancelable(false);
                // The positive slot carries the refusal action.
                builder.setPositiveButton("No, Thanks",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                activity.finish();
                                // This ends the whole process right after finish(), so no further
                                // activity lifecycle code is needed for the app to close.
                                System.exit(0);
                            }
                        });
                builder.setNegativeButton("Transfer",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // AlertDialog buttons dismiss the dialog after their handler runs,
                                // so on API 17 and above this also reaches the dismiss listener
                                // and finishes the activity.
                                CleanTool.launchToMarketApp(activity, PreferUtils.getPackTransfer(activity));
                            }
                        });

                // Builder.setOnDismissListener was added in API 17, so older devices close the
                // dialog without finishing the activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            activity.finish();
                        }
                    });
                }
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
