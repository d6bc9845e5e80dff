/*
 * Wraps the view_comment_voice layout so callers reach its image, duration text and two background
 * views through typed fields instead of repeated lookups. Both inflate overloads build the view
 * tree and hand it to bind, which resolves each required child by ID and only then builds the
 * instance through the private constructor. The root FrameLayout is both what getRoot returns and
 * the trendVoiceView field.
 */
package com.obvavex.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvavex.base.R;

public final class ViewCommentVoiceBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivAnimation;

  @NonNull
  public final FrameLayout trendVoiceView;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final View voiceBg1;

  @NonNull
  public final View voiceBg2;

  private ViewCommentVoiceBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivAnimation,
      @NonNull FrameLayout trendVoiceView, @NonNull TextView tvDuration, @NonNull View voiceBg1,
      @NonNull View voiceBg2) {
    this.rootView = rootView;
    this.ivAnimation = ivAnimation;
    this.trendVoiceView = trendVoiceView;
    this.tvDuration = tvDuration;
    this.voiceBg1 = voiceBg1;
    this.voiceBg2 = voiceBg2;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCommentVoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCommentVoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false still lets parent supply the root's layout params, and
    // the inflated root, not the parent, comes back. The separate addView below attaches it only
    // when asked, and throws NullPointerException if attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.view_comment_voice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCommentVoiceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its ID in id before searching, so the first missing child breaks out with
    // id naming that view; views after it are never checked.
    missingId: {
      id = R.id.ivAnimation;
      ImageView ivAnimation = ViewBindings.findChildViewById(rootView, id);
      if (ivAnimation == null) {
        break missingId;
      }

      // The root is this field, so a root that is not a FrameLayout fails here with
      // ClassCastException instead of the missing-ID error.
      FrameLayout trendVoiceView = (FrameLayout) rootView;

      id = R.id.tvDuration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.voiceBg1;
      View voiceBg1 = ViewBindings.findChildViewById(rootView, id);
      if (voiceBg1 == null) {
        break missingId;
      }

      id = R.id.voiceBg2;
      View voiceBg2 = ViewBindings.findChildViewById(rootView, id);
      if (voiceBg2 == null) {
        break missingId;
      }

      return new ViewCommentVoiceBinding((FrameLayout) rootView, ivAnimation, trendVoiceView,
          tvDuration, voiceBg1, voiceBg2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
