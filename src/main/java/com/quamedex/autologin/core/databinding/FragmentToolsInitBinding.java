/*
 * Holds typed references to the views of the fragment_tools_init layout. inflate inflates the
 * layout and hands the root to bind. bind looks up each required child by its id and builds the
 * binding only when all of them are found. Otherwise it throws with the name of the first missing
 * id.
 */
package com.quamedex.autologin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamedex.autologin.func.tool.widget.CustomTimerView;
import com.quamedex.autologin.thirdsdk.R;

public final class FragmentToolsInitBinding implements ViewBinding {
  /**
   * Every field is non-null, since bind constructs the object only after all ten lookups have
   * succeeded.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView btnToast;

  @NonNull
  public final CustomTimerView customTimerView;

  @NonNull
  public final TextView ivBottomClose;

  @NonNull
  public final TextView ivKf;

  @NonNull
  public final LinearLayout llTip;

  @NonNull
  public final TextView tvCopy;

  @NonNull
  public final TextView tvOrderId;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvRelet;

  @NonNull
  public final TextView tvWarning;

  private FragmentToolsInitBinding(@NonNull LinearLayout root, @NonNull TextView btnToast,
      @NonNull CustomTimerView customTimerView, @NonNull TextView ivBottomClose,
      @NonNull TextView ivKf, @NonNull LinearLayout llTip, @NonNull TextView tvCopy,
      @NonNull TextView tvOrderId, @NonNull TextView tvPrice, @NonNull TextView tvRelet,
      @NonNull TextView tvWarning) {
    this.root = root;
    this.btnToast = btnToast;
    this.customTimerView = customTimerView;
    this.ivBottomClose = ivBottomClose;
    this.ivKf = ivKf;
    this.llTip = llTip;
    this.tvCopy = tvCopy;
    this.tvOrderId = tvOrderId;
    this.tvPrice = tvPrice;
    this.tvRelet = tvRelet;
    this.tvWarning = tvWarning;
  }

  /**
   * Lets code that knows only ViewBinding reach the root view.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static FragmentToolsInitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still applies the parent's layout parameters. The view
    // is added only by addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_tools_init, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentToolsInitBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup leaves this labeled block by break, with id still holding that view's id.
    // The statements after the block run only in that case.
    missingId: {
      // The lookups go in a fixed order, so with tv_copy and tv_price both absent, the error names
      // tv_copy.
      id = R.id.btn_toast;
      TextView btnToast = ViewBindings.findChildViewById(rootView, id);
      if (btnToast == null) {
        break missingId;
      }

      id = R.id.custom_timer_view;
      CustomTimerView customTimerView = ViewBindings.findChildViewById(rootView, id);
      if (customTimerView == null) {
        break missingId;
      }

      id = R.id.iv_bottom_close;
      TextView ivBottomClose = ViewBindings.findChildViewById(rootView, id);
      if (ivBottomClose == null) {
        break missingId;
      }

      id = R.id.iv_kf;
      TextView ivKf = ViewBindings.findChildViewById(rootView, id);
      if (ivKf == null) {
        break missingId;
      }

      id = R.id.ll_tip;
      LinearLayout llTip = ViewBindings.findChildViewById(rootView, id);
      if (llTip == null) {
        break missingId;
      }

      id = R.id.tv_copy;
      TextView tvCopy = ViewBindings.findChildViewById(rootView, id);
      if (tvCopy == null) {
        break missingId;
      }

      id = R.id.tv_order_id;
      TextView tvOrderId = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderId == null) {
        break missingId;
      }

      id = R.id.tv_price;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tv_relet;
      TextView tvRelet = ViewBindings.findChildViewById(rootView, id);
      if (tvRelet == null) {
        break missingId;
      }

      id = R.id.tv_warning;
      TextView tvWarning = ViewBindings.findChildViewById(rootView, id);
      if (tvWarning == null) {
        break missingId;
      }

      // The root view itself is cast, so a layout whose root is not a LinearLayout fails here with
      // a ClassCastException.
      return new FragmentToolsInitBinding((LinearLayout) rootView, btnToast, customTimerView,
          ivBottomClose, ivKf, llTip, tvCopy, tvOrderId, tvPrice, tvRelet, tvWarning);
    }
    // getResourceName gives the package:type/entry form of the id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
