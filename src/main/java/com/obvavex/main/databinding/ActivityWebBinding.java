/*
 * View binding for the web activity layout: a root FrameLayout holding a floating switch view, a
 * video container and a web view. inflate never lets the inflater attach; when asked, it adds the
 * root to the parent itself. bind then resolves each child by ID and throws if any is absent.
 */
package com.obvavex.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvavex.base.R;
import com.obvavex.base.view.FixedWebView;
import com.obvavex.main.WatchHistoryFloatView;

public final class ActivityWebBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WatchHistoryFloatView flSwitch;

  @NonNull
  public final FrameLayout flVideoContainer;

  @NonNull
  public final FixedWebView webView;

  private ActivityWebBinding(@NonNull FrameLayout rootView,
      @NonNull WatchHistoryFloatView flSwitch, @NonNull FrameLayout flVideoContainer,
      @NonNull FixedWebView webView) {
    this.rootView = rootView;
    this.flSwitch = flSwitch;
    this.flVideoContainer = flVideoContainer;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout's own root rather than the parent, and bind
    // needs that root.
    View root = inflater.inflate(R.layout.activity_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing ID is reported.
    int id;
    // The labelled block lets each failed lookup jump past the constructor while id still names
    // the view that was missing.
    missingId: {
      id = R.id.flSwitch;
      WatchHistoryFloatView flSwitch = ViewBindings.findChildViewById(rootView, id);
      if (flSwitch == null) {
        break missingId;
      }

      id = R.id.flVideoContainer;
      FrameLayout flVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (flVideoContainer == null) {
        break missingId;
      }

      id = R.id.webView;
      FixedWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast expects the layout's top element to be a FrameLayout.
      return new ActivityWebBinding((FrameLayout) rootView, flSwitch, flVideoContainer, webView);
    }
    // Turns the id into its resource name so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
