/*
 * Ties the qq_switch_order layout to typed fields. inflate builds the views and hands them to
 * bind, which looks up seven child views by id under a LinearLayout root. The private constructor
 * only stores what bind found. A layout lacking any of the seven ids fails at bind time with the
 * missing id's name, rather than later with a null field.
 */
package com.quamedex.autologin.qrscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamedex.autologin.thirdsdk.R;

public final class QqSwitchOrderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnLeft;

  @NonNull
  public final TextView btnRight;

  @NonNull
  public final ImageView ivErrorIcon;

  @NonNull
  public final LinearLayout llBtnActions;

  @NonNull
  public final TextView tvBottomTips;

  @NonNull
  public final TextView tvErrorContent;

  @NonNull
  public final TextView tvErrorLabel;

  private QqSwitchOrderBinding(@NonNull LinearLayout rootView, @NonNull TextView btnLeft,
      @NonNull TextView btnRight, @NonNull ImageView ivErrorIcon, @NonNull LinearLayout llBtnActions,
      @NonNull TextView tvBottomTips, @NonNull TextView tvErrorContent,
      @NonNull TextView tvErrorLabel) {
    this.rootView = rootView;
    this.btnLeft = btnLeft;
    this.btnRight = btnRight;
    this.ivErrorIcon = ivErrorIcon;
    this.llBtnActions = llBtnActions;
    this.tvBottomTips = tvBottomTips;
    this.tvErrorContent = tvErrorContent;
    this.tvErrorLabel = tvErrorLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QqSwitchOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false makes the inflater return the layout's own root, which
    // bind needs; when attaching is asked for, parent must be non-null.
    View root = inflater.inflate(R.layout.qq_switch_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QqSwitchOrderBinding bind(@NonNull View rootView) {
    // Keeps the id of the last lookup, so that after a break the error names exactly the view that
    // was not found.
    int id;
    // Any missing view breaks out of this labelled block to the throw below; only a complete
    // lookup returns from inside it.
    missingId: {
      id = R.id.btn_left;
      TextView btnLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.btn_right;
      TextView btnRight = ViewBindings.findChildViewById(rootView, id);
      if (btnRight == null) {
        break missingId;
      }

      id = R.id.iv_error_icon;
      ImageView ivErrorIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivErrorIcon == null) {
        break missingId;
      }

      id = R.id.ll_btn_actions;
      LinearLayout llBtnActions = ViewBindings.findChildViewById(rootView, id);
      if (llBtnActions == null) {
        break missingId;
      }

      id = R.id.tv_bottom_tips;
      TextView tvBottomTips = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomTips == null) {
        break missingId;
      }

      id = R.id.tv_error_content;
      TextView tvErrorContent = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorContent == null) {
        break missingId;
      }

      id = R.id.tv_error_label;
      TextView tvErrorLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorLabel == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type fails here
      // with a ClassCastException.
      return new QqSwitchOrderBinding((LinearLayout) rootView, btnLeft, btnRight, ivErrorIcon,
          llBtnActions, tvBottomTips, tvErrorContent, tvErrorLabel);
    }
    // getResourceName gives the id's full name in the "package:type/entry" form, which makes the
    // message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
