/*
 * Wires an AntivirusScanView's view fields to the views found by id under a source view, and later
 * clears them. The constructor looks up each id and assigns the result to the matching field.
 * unbind then sets every one of those fields back to null.
 */
package com.torteren.dataod.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.torteren.dataod.R;

public class AntivirusScanView_ViewBinding implements Unbinder {
  private AntivirusScanView target;

  public AntivirusScanView_ViewBinding(AntivirusScanView target) {
    // Uses the target itself as the root to search, so every id must lie inside the view's own
    // hierarchy.
    this(target, target);
  }

  public AntivirusScanView_ViewBinding(AntivirusScanView target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, when the id is not found under the source.
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    target.tvAppName = Utils.findRequiredViewAsType(source, R.id.tv_appname, "field 'tvAppName'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
    target.animationScan = Utils.findRequiredViewAsType(source, R.id.av_scan, "field 'animationScan'", LottieAnimationView.class);
    target.animationProgress = Utils.findRequiredViewAsType(source, R.id.av_progress, "field 'animationProgress'", LottieAnimationView.class);
    target.llVirus = Utils.findRequiredViewAsType(source, R.id.ll_virus, "field 'llVirus'", FrameLayout.class);
    target.llDangerous = Utils.findRequiredViewAsType(source, R.id.ll_dangerous, "field 'llDangerous'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    AntivirusScanView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second unbind call fails the null check above.
    this.target = null;

    target.tvProgress = null;
    target.tvAppName = null;
    target.mProgressBar = null;
    target.animationScan = null;
    target.animationProgress = null;
    target.llVirus = null;
    target.llDangerous = null;
  }
}
