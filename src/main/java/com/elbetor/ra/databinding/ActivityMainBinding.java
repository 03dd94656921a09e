/*
 * Binds the activity_main layout to typed views. inflate builds the layout with no parent, looks
 * up the progress bar and the web view by id, and wraps them together with the root FrameLayout.
 * The lookup stops at the first missing id and throws with that id's resource name, so a layout
 * edit that drops either view fails at inflation.
 */
package com.elbetor.ra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elbetor.ra.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final WebView webView;

  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar progressBar,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.webView = webView;
  }

  @NonNull
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent with attachToRoot false: the root is not attached here, so the caller must add
    // getRoot() itself, for example through setContentView.
    View rootView = inflater.inflate(R.layout.activity_main, null, false);
    int id;
    // The labelled block lets either failed lookup jump straight to the error below, while id
    // still holds the id that was not found.
    missingId: {
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // This cast requires the root of activity_main to be a FrameLayout.
      return new ActivityMainBinding((FrameLayout) rootView, progressBar, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
