/*
 * Turns the order_help layout into a typed holder of its root and eight child views. inflate is
 * the only way to get an instance: it inflates the layout with no parent, looks up each required
 * child by id in a fixed order, then passes them all to the private constructor. The first id with
 * no view ends the lookup, and inflate throws a NullPointerException naming that id's resource, so
 * no partly filled holder is ever returned.
 */
package com.quamedex.autologin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamedex.autologin.thirdsdk.R;

public final class OrderHelpBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnContinue;

  @NonNull
  public final TextView ivBack;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final LinearLayout layoutDetecting;

  @NonNull
  public final TextView layoutTip;

  @NonNull
  public final TextView tvDetectHint;

  @NonNull
  public final TextView tvDetectTitle;

  @NonNull
  public final TextView tvTips;

  private OrderHelpBinding(@NonNull FrameLayout rootView, @NonNull TextView btnContinue,
      @NonNull TextView ivBack, @NonNull LinearLayout layoutContent,
      @NonNull LinearLayout layoutDetecting, @NonNull TextView layoutTip,
      @NonNull TextView tvDetectHint, @NonNull TextView tvDetectTitle, @NonNull TextView tvTips) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.ivBack = ivBack;
    this.layoutContent = layoutContent;
    this.layoutDetecting = layoutDetecting;
    this.layoutTip = layoutTip;
    this.tvDetectHint = tvDetectHint;
    this.tvDetectTitle = tvDetectTitle;
    this.tvTips = tvTips;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderHelpBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToRoot false, the root comes back detached. Layout params on
    // its root element are not applied until the caller attaches it.
    View rootView = inflater.inflate(R.layout.order_help, null, false);
    // Set before each lookup, so after a break it still holds the id that failed, which the error
    // message then names.
    int id;
    missingId: {
      id = R.id.btn_continue;
      TextView btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.iv_back;
      TextView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.layout_content;
      LinearLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layout_detecting;
      LinearLayout layoutDetecting = ViewBindings.findChildViewById(rootView, id);
      if (layoutDetecting == null) {
        break missingId;
      }

      id = R.id.layout_tip;
      TextView layoutTip = ViewBindings.findChildViewById(rootView, id);
      if (layoutTip == null) {
        break missingId;
      }

      id = R.id.tv_detect_hint;
      TextView tvDetectHint = ViewBindings.findChildViewById(rootView, id);
      if (tvDetectHint == null) {
        break missingId;
      }

      id = R.id.tv_detect_title;
      TextView tvDetectTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDetectTitle == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      TextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a FrameLayout; any other root type fails
      // here with ClassCastException instead.
      return new OrderHelpBinding((FrameLayout) rootView, btnContinue, ivBack, layoutContent,
          layoutDetecting, layoutTip, tvDetectHint, tvDetectTitle, tvTips);
    }
    // Reached only through a break. getResourceName turns the int id into its full resource name,
    // for example one ending in id/tv_tips when the last lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
