/*
 * Turns the tool_window layout into a typed holder whose root is a LinearLayout, plus five
 * required child views. inflate inflates with no parent and looks up btn_close, iv_top_box,
 * ll_tip_1, ll_tip_2 and ll_tips_container in that order. The first missing one makes it throw a
 * NullPointerException that carries the id's resource name. Unlike the other bindings, the root
 * here is a public field, so callers can reach it directly as well as through getRoot.
 */
package com.quamedex.autologin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamedex.autologin.thirdsdk.R;

public final class ToolWindowBinding implements ViewBinding {
  /**
   * The same view that getRoot returns and that the caller must attach, since inflate passes no
   * parent.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView btnClose;

  @NonNull
  public final ImageView ivTopBox;

  @NonNull
  public final LinearLayout llTip1;

  @NonNull
  public final LinearLayout llTip2;

  @NonNull
  public final LinearLayout llTipsContainer;

  private ToolWindowBinding(@NonNull LinearLayout root, @NonNull TextView btnClose,
      @NonNull ImageView ivTopBox, @NonNull LinearLayout llTip1, @NonNull LinearLayout llTip2,
      @NonNull LinearLayout llTipsContainer) {
    this.root = root;
    this.btnClose = btnClose;
    this.ivTopBox = ivTopBox;
    this.llTip1 = llTip1;
    this.llTip2 = llTip2;
    this.llTipsContainer = llTipsContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ToolWindowBinding inflate(@NonNull LayoutInflater inflater) {
    View rootView = inflater.inflate(R.layout.tool_window, null, false);
    // Holds the id of the current lookup, so that after a break the message below names the
    // missing view.
    int id;
    missingId: {
      id = R.id.btn_close;
      TextView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.iv_top_box;
      ImageView ivTopBox = ViewBindings.findChildViewById(rootView, id);
      if (ivTopBox == null) {
        break missingId;
      }

      id = R.id.ll_tip_1;
      LinearLayout llTip1 = ViewBindings.findChildViewById(rootView, id);
      if (llTip1 == null) {
        break missingId;
      }

      id = R.id.ll_tip_2;
      LinearLayout llTip2 = ViewBindings.findChildViewById(rootView, id);
      if (llTip2 == null) {
        break missingId;
      }

      id = R.id.ll_tips_container;
      LinearLayout llTipsContainer = ViewBindings.findChildViewById(rootView, id);
      if (llTipsContainer == null) {
        break missingId;
      }

      // Assumes the layout's root element is a LinearLayout; any other type throws
      // ClassCastException here.
      return new ToolWindowBinding((LinearLayout) rootView, btnClose, ivTopBox, llTip1, llTip2,
          llTipsContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
