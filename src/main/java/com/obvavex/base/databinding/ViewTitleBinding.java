/*
 * Binds a title bar layout of six children: three TextViews, two ImageViews and a FrameLayout.
 * inflate puts the layout's content into a required parent and binds that parent, so the parent
 * becomes the root. bind resolves the six ids in order and either returns the binding or throws,
 * naming the first id that is missing.
 */
package com.obvavex.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvavex.base.R;

public final class ViewTitleBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView btnAction;

  @NonNull
  public final TextView btnTitleBack;

  @NonNull
  public final ImageView btnTitleClose;

  @NonNull
  public final FrameLayout llAction;

  @NonNull
  public final TextView tvAction;

  @NonNull
  public final TextView tvTitleText;

  private ViewTitleBinding(@NonNull View rootView, @NonNull ImageView btnAction,
      @NonNull TextView btnTitleBack, @NonNull ImageView btnTitleClose,
      @NonNull FrameLayout llAction, @NonNull TextView tvAction, @NonNull TextView tvTitleText) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.btnTitleBack = btnTitleBack;
    this.btnTitleClose = btnTitleClose;
    this.llAction = llAction;
    this.tvAction = tvAction;
    this.tvTitleText = tvTitleText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTitleBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected before inflating, because the content is attached to it and it is
    // later the root that bind searches.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Passing a non-null root makes this overload attach the content, so no view needs to be added
    // by hand.
    inflater.inflate(R.layout.view_title, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewTitleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnAction;
      ImageView btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.btnTitleBack;
      TextView btnTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (btnTitleBack == null) {
        break missingId;
      }

      id = R.id.btnTitleClose;
      ImageView btnTitleClose = ViewBindings.findChildViewById(rootView, id);
      if (btnTitleClose == null) {
        break missingId;
      }

      id = R.id.llAction;
      // llAction is found from rootView like every other child. bind does not check which views
      // sit inside it, since each id is searched separately from the root.
      FrameLayout llAction = ViewBindings.findChildViewById(rootView, id);
      if (llAction == null) {
        break missingId;
      }

      id = R.id.tvAction;
      TextView tvAction = ViewBindings.findChildViewById(rootView, id);
      if (tvAction == null) {
        break missingId;
      }

      id = R.id.tvTitleText;
      TextView tvTitleText = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleText == null) {
        break missingId;
      }

      return new ViewTitleBinding(rootView, btnAction, btnTitleBack, btnTitleClose, llAction,
          tvAction, tvTitleText);
    }
    // Only a break reaches here, with id set to the first of the six ids not found, for example
    // R.id.tvTitleText when the other five exist.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
