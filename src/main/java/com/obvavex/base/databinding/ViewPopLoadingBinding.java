/*
 * Binds the pop-up loading layout, a FrameLayout root with one LoadingView held as gujiView.
 * inflate creates the root, and bind resolves the child or throws with its resource name.
 */
package com.obvavex.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvavex.base.R;
import com.obvavex.base.view.LoadingView;

public final class ViewPopLoadingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LoadingView gujiView;

  private ViewPopLoadingBinding(@NonNull FrameLayout rootView, @NonNull LoadingView gujiView) {
    this.rootView = rootView;
    this.gujiView = gujiView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPopLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPopLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets parent supply layout params. Attaching is
    // done only when requested, and then parent must be non-null.
    View root = inflater.inflate(R.layout.view_pop_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPopLoadingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.gujiView;
      LoadingView gujiView = ViewBindings.findChildViewById(rootView, id);
      if (gujiView == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so another root type raises ClassCastException rather
      // than the missing-view error.
      return new ViewPopLoadingBinding((FrameLayout) rootView, gujiView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
