package com.quamedex.autologin.qrscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamedex.autologin.thirdsdk.R;

public final class QsFloatComplaintBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btn;

  @NonNull
  public final ImageView ivBorder;

  @NonNull
  public final TextView tv;

  @NonNull
  public final TextView tvShow;

  @NonNull
  public final FrameLayout vRoot;

  private QsFloatComplaintBinding(@NonNull FrameLayout rootView, @NonNull Button btn,
      @NonNull ImageView ivBorder, @NonNull TextView tv, @NonNull TextView tvShow,
      @NonNull FrameLayout vRoot) {
    this.rootView = rootView;
    this.btn = btn;
    this.ivBorder = ivBorder;
    this.tv = tv;
    this.tvShow = tvShow;
    this.vRoot = vRoot;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QsFloatComplaintBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.qs_float_complaint, null, false));
  }

  @NonNull
  public static QsFloatComplaintBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn;
      Button btn = ViewBindings.findChildViewById(rootView, id);
      if (btn == null) {
        break missingId;
      }

      id = R.id.iv_border;
      ImageView ivBorder = ViewBindings.findChildViewById(rootView, id);
      if (ivBorder == null) {
        break missingId;
      }

      id = R.id.tv;
      TextView tv = ViewBindings.findChildViewById(rootView, id);
      if (tv == null) {
        break missingId;
      }

      id = R.id.tv_show;
      TextView tvShow = ViewBindings.findChildViewById(rootView, id);
      if (tvShow == null) {
        break missingId;
      }

      FrameLayout vRoot = (FrameLayout) rootView;

      return new QsFloatComplaintBinding((FrameLayout) rootView, btn, ivBorder, tv, tvShow, vRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
