/*
 * Binding for a layout with no bound children that is inflated straight into an existing parent.
 * The parent becomes the binding root: inflate attaches the layout's views to it, and bind wraps
 * the parent itself.
 */
package com.obvavex.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obvavex.base.R;

public final class HomeViewWatchFolatBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private HomeViewWatchFolatBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeViewWatchFolatBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent, so the layout's views end up inside the given
    // parent.
    inflater.inflate(R.layout.home_view_watch_folat, parent);
    return bind(parent);
  }

  @NonNull
  public static HomeViewWatchFolatBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new HomeViewWatchFolatBinding(rootView);
  }
}
