/*
 * Wraps the toast_simple layout, whose root is itself a SuperTextView, so the binding holds only
 * the root and no child views.
 */
package com.obvavex.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obvavex.base.R;
import com.obvavex.view.ss.SuperTextView;

public final class ToastSimpleBinding implements ViewBinding {
  @NonNull
  private final SuperTextView rootView;

  private ToastSimpleBinding(@NonNull SuperTextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public SuperTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ToastSimpleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToastSimpleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true adds the root to parent directly, so parent must then be non-null.
    View root = inflater.inflate(R.layout.toast_simple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToastSimpleBinding bind(@NonNull View rootView) {
    // With no children to look up, the only checks are this null test and the cast, which throws
    // ClassCastException unless the root is a SuperTextView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ToastSimpleBinding((SuperTextView) rootView);
  }
}
