package com.quamedex.autologin.qrscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.quamedex.autologin.thirdsdk.R;

public final class QsWindowScanBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LottieAnimationView ivAnimate;

  private QsWindowScanBinding(@NonNull FrameLayout rootView, @NonNull LottieAnimationView ivAnimate) {
    this.rootView = rootView;
    this.ivAnimate = ivAnimate;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QsWindowScanBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.qs_window_scan, null, false));
  }

  @NonNull
  public static QsWindowScanBinding bind(@NonNull View rootView) {
    int id = R.id.iv_animate;
    LottieAnimationView ivAnimate = ViewBindings.findChildViewById(rootView, id);
    if (ivAnimate == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new QsWindowScanBinding((FrameLayout) rootView, ivAnimate);
  }
}
