/*
 * Butter Knife binding for DeepboostWindowmanager. The constructor assigns two views from source
 * into the target's fields and fails if either is missing or of the wrong type. unbind clears
 * those fields, and a second call throws because the target is already gone.
 */
package com.torteren.dataod.window;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralbelio.cleanandroid.R;
import com.torteren.dataod.widget.PowerScanView;

public class DeepboostWindowmanager_ViewBinding implements Unbinder {
  private DeepboostWindowmanager target;

  public DeepboostWindowmanager_ViewBinding(DeepboostWindowmanager target, View source) {
    this.target = target;

    target.mPowerScanView = Utils.findRequiredViewAsType(source, R.id.powerScanView, "field 'mPowerScanView'", PowerScanView.class);
    // This id comes from the com.torteren.dataod R class, not the one imported for the scan view.
    target.llToolbar = Utils.findRequiredViewAsType(source, com.torteren.dataod.R.id.ll_toolbar, "field 'llToolbar'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    DeepboostWindowmanager target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target before clearing the fields makes any repeated unbind fail the check
    // above.
    this.target = null;

    target.mPowerScanView = null;
    target.llToolbar = null;
  }
}
