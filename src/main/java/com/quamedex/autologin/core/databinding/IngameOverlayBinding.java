package com.quamedex.autologin.core.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.noober.background.view.BLConstraintLayout;

public final class IngameOverlayBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final BLConstraintLayout overlay;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView label;

  @NonNull
  public final TextView hint;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView counter;

  public IngameOverlayBinding(@NonNull ConstraintLayout root, @NonNull ImageView icon,
      @NonNull BLConstraintLayout overlay, @NonNull ProgressBar progressBar,
      @NonNull LinearLayout container, @NonNull TextView label, @NonNull TextView hint,
      @NonNull TextView status, @NonNull TextView counter) {
    this.root = root;
    this.icon = icon;
    this.overlay = overlay;
    this.progressBar = progressBar;
    this.container = container;
    this.label = label;
    this.hint = hint;
    this.status = status;
    this.counter = counter;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

}
