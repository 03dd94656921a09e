/*
 * Turns the ql_gassist_activity layout into a typed holder of its FrameLayout root and five child
 * views. inflate inflates the layout with no parent, then looks up each child in the order listed.
 * It stops at the first id with no view and throws a NullPointerException naming that resource.
 * Only a complete lookup reaches the private constructor, so every public field is non-null on any
 * instance.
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

public final class QlGassistActivityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView backView;

  @NonNull
  public final TextView hideView;

  @NonNull
  public final LinearLayout leaveLayout;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView tipView;

  private QlGassistActivityBinding(@NonNull FrameLayout rootView, @NonNull TextView backView,
      @NonNull TextView hideView, @NonNull LinearLayout leaveLayout, @NonNull TextView statusText,
      @NonNull TextView tipView) {
    this.rootView = rootView;
    this.backView = backView;
    this.hideView = hideView;
    this.leaveLayout = leaveLayout;
    this.statusText = statusText;
    this.tipView = tipView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QlGassistActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is returned detached; the caller adds it to a window or activity.
    View rootView = inflater.inflate(R.layout.ql_gassist_activity, null, false);
    // Updated before each lookup, so after a break it names the view that was missing.
    int id;
    missingId: {
      id = R.id.back_view;
      TextView backView = ViewBindings.findChildViewById(rootView, id);
      if (backView == null) {
        break missingId;
      }

      id = R.id.hide_view;
      TextView hideView = ViewBindings.findChildViewById(rootView, id);
      if (hideView == null) {
        break missingId;
      }

      id = R.id.leave_layout;
      LinearLayout leaveLayout = ViewBindings.findChildViewById(rootView, id);
      if (leaveLayout == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.tip_view;
      TextView tipView = ViewBindings.findChildViewById(rootView, id);
      if (tipView == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout's root element is not a FrameLayout.
      return new QlGassistActivityBinding((FrameLayout) rootView, backView, hideView, leaveLayout,
          statusText, tipView);
    }
    // Runs only after a break, with id still holding the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
