package com.quamedex.autologin.core.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.noober.background.view.BLTextView;

public final class DialogButtonsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final BLTextView primaryButton;

  @NonNull
  public final BLTextView secondaryButton;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView statusText;

  public DialogButtonsBinding(@NonNull ConstraintLayout root,
      @NonNull BLTextView primaryButton, @NonNull BLTextView secondaryButton,
      @NonNull ImageView icon, @NonNull LinearLayout container, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull TextView statusText) {
    this.root = root;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.icon = icon;
    this.container = container;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

}
