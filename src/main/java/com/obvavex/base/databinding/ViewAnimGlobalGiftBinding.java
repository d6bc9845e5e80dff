/*
 * Binds the view_anim_global_gift layout: a SuperLinearLayout root holding a CircleImageView
 * avatar, a SuperImageView and a TextView. Inflating hands the root to bind, which looks up the
 * three ids in sequence and throws NullPointerException naming the first one missing. The holder
 * is built only when all three are found, so its child fields are never null.
 */
package com.obvavex.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvavex.base.R;
import com.obvavex.base.view.image.CircleImageView;
import com.obvavex.view.ss.SuperImageView;
import com.obvavex.view.ss.SuperLinearLayout;

public final class ViewAnimGlobalGiftBinding implements ViewBinding {
  @NonNull
  private final SuperLinearLayout rootView;

  @NonNull
  public final CircleImageView ivGlobalAvatar;

  @NonNull
  public final SuperImageView ivOperate;

  @NonNull
  public final TextView tvGlobalText;

  /**
   * Private; bind supplies views that have already passed their null checks.
   */
  private ViewAnimGlobalGiftBinding(@NonNull SuperLinearLayout rootView,
      @NonNull CircleImageView ivGlobalAvatar, @NonNull SuperImageView ivOperate,
      @NonNull TextView tvGlobalText) {
    this.rootView = rootView;
    this.ivGlobalAvatar = ivGlobalAvatar;
    this.ivOperate = ivOperate;
    this.tvGlobalText = tvGlobalText;
  }

  @Override
  @NonNull
  public SuperLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAnimGlobalGiftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAnimGlobalGiftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only. With attachToParent true it must be non-null,
    // since addView is called on it.
    View root = inflater.inflate(R.layout.view_anim_global_gift, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAnimGlobalGiftBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // The order is ivGlobalAvatar, ivOperate, tvGlobalText. If the avatar and text exist but
    // ivOperate does not, the message names R.id.ivOperate.
    missingId: {
      id = R.id.ivGlobalAvatar;
      CircleImageView ivGlobalAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivGlobalAvatar == null) {
        break missingId;
      }

      id = R.id.ivOperate;
      SuperImageView ivOperate = ViewBindings.findChildViewById(rootView, id);
      if (ivOperate == null) {
        break missingId;
      }

      id = R.id.tvGlobalText;
      TextView tvGlobalText = ViewBindings.findChildViewById(rootView, id);
      if (tvGlobalText == null) {
        break missingId;
      }

      // The root must be a SuperLinearLayout, or the cast throws ClassCastException.
      return new ViewAnimGlobalGiftBinding((SuperLinearLayout) rootView, ivGlobalAvatar, ivOperate,
          tvGlobalText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
