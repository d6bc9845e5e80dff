/*
 * Holds direct references to the child views of the view_usr_tag_view layout, so callers use them
 * without repeated id lookups. inflate adds the layout's views into a given parent and then binds
 * against that parent. bind can also be called on any view that already contains these children.
 * The private constructor is reached only through bind, which either returns a binding with every
 * field set or throws.
 */
package com.obvavex.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvavex.base.R;

/**
 * A view binding for the view_usr_tag_view layout.
 */
public final class ViewUsrTagViewBinding implements ViewBinding {
  /**
   * The view the children were searched under; after inflate this is the parent that was passed
   * in, not a top view of the layout.
   */
  private final View rootView;

  /**
   * The IV tag sex.
   */
  @NonNull
  public final ImageView ivTagSex;

  /**
   * The IV tag vip level.
   */
  @NonNull
  public final ImageView ivTagVipLevel;

  /**
   * The LL tag sex and age.
   */
  @NonNull
  public final LinearLayout llTagSexAndAge;

  /**
   * The TV tag age.
   */
  @NonNull
  public final TextView tvTagAge;

  /**
   * The TV tag level.
   */
  @NonNull
  public final TextView tvTagLevel;

  /**
   * The TV tag name.
   */
  @NonNull
  public final TextView tvTagName;

  /**
   * The V tag sex empty.
   */
  @NonNull
  public final View vTagSexEmpty;

  /**
   * Private so that an instance exists only after bind has found every child.
   */
  private ViewUsrTagViewBinding(@NonNull View rootView, @NonNull ImageView ivTagSex,
      @NonNull ImageView ivTagVipLevel, @NonNull LinearLayout llTagSexAndAge,
      @NonNull TextView tvTagAge, @NonNull TextView tvTagLevel, @NonNull TextView tvTagName,
      @NonNull View vTagSexEmpty) {
    this.rootView = rootView;
    this.ivTagSex = ivTagSex;
    this.ivTagVipLevel = ivTagVipLevel;
    this.llTagSexAndAge = llTagSexAndAge;
    this.tvTagAge = tvTagAge;
    this.tvTagLevel = tvTagLevel;
    this.tvTagName = tvTagName;
    this.vTagSexEmpty = vTagSexEmpty;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewUsrTagViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The check runs at runtime because @NonNull is not enforced; without a parent there would be
    // no tree to attach to or bind against.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the layout's views to parent, so the bind that follows
    // searches the parent's tree.
    inflater.inflate(R.layout.view_usr_tag_view, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewUsrTagViewBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the id of the first missing one is reported.
    int id;
    // The labeled block lets any failed lookup jump straight past the return, with id still
    // holding the id that failed; the only normal exit is the return at the end of the block.
    missingId: {
      id = R.id.ivTagSex;
      ImageView ivTagSex = ViewBindings.findChildViewById(rootView, id);
      if (ivTagSex == null) {
        break missingId;
      }

      id = R.id.ivTagVipLevel;
      ImageView ivTagVipLevel = ViewBindings.findChildViewById(rootView, id);
      if (ivTagVipLevel == null) {
        break missingId;
      }

      id = R.id.llTagSexAndAge;
      LinearLayout llTagSexAndAge = ViewBindings.findChildViewById(rootView, id);
      if (llTagSexAndAge == null) {
        break missingId;
      }

      id = R.id.tvTagAge;
      TextView tvTagAge = ViewBindings.findChildViewById(rootView, id);
      if (tvTagAge == null) {
        break missingId;
      }

      id = R.id.tvTagLevel;
      TextView tvTagLevel = ViewBindings.findChildViewById(rootView, id);
      if (tvTagLevel == null) {
        break missingId;
      }

      id = R.id.tvTagName;
      TextView tvTagName = ViewBindings.findChildViewById(rootView, id);
      if (tvTagName == null) {
        break missingId;
      }

      id = R.id.vTagSexEmpty;
      View vTagSexEmpty = ViewBindings.findChildViewById(rootView, id);
      if (vTagSexEmpty == null) {
        break missingId;
      }

      return new ViewUsrTagViewBinding(rootView, ivTagSex, ivTagVipLevel, llTagSexAndAge, tvTagAge,
          tvTagLevel, tvTagName, vTagSexEmpty);
    }
    // getResourceName turns the numeric id into the resource's full name, so a missing tvTagAge,
    // for example, yields a message ending in that name rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
