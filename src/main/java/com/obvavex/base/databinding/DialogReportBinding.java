/*
 * Inflates the dialog_report layout, or wraps a view already inflated from it, and holds its
 * LinearLayout root with two FlowLayouts, three SuperTextViews and a ViewAnimator. inflate passes
 * the new root to bind. bind looks up the six children in field order and returns a binding only
 * when all are present; otherwise it throws with the name of the first missing ID.
 */
package com.obvavex.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.nex3z.flowlayout.FlowLayout;
import com.obvavex.base.R;
import com.obvavex.view.ss.SuperTextView;

public final class DialogReportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FlowLayout chatArea;

  @NonNull
  public final SuperTextView tvChatInfo;

  @NonNull
  public final SuperTextView tvEnsure;

  @NonNull
  public final SuperTextView tvUserInfo;

  @NonNull
  public final FlowLayout userArea;

  @NonNull
  public final ViewAnimator viewAnimator;

  /**
   * Private, so a DialogReportBinding only comes from bind with all six children non-null.
   */
  private DialogReportBinding(@NonNull LinearLayout rootView, @NonNull FlowLayout chatArea,
      @NonNull SuperTextView tvChatInfo, @NonNull SuperTextView tvEnsure,
      @NonNull SuperTextView tvUserInfo, @NonNull FlowLayout userArea,
      @NonNull ViewAnimator viewAnimator) {
    this.rootView = rootView;
    this.chatArea = chatArea;
    this.tvChatInfo = tvChatInfo;
    this.tvEnsure = tvEnsure;
    this.tvUserInfo = tvUserInfo;
    this.userArea = userArea;
    this.viewAnimator = viewAnimator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to produce the root's layout params. Attaching happens through addView,
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogReportBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Before each lookup, id is set to the view being sought, so a null result breaks out with id
    // naming that view. For example, if chatArea is found but tvChatInfo is absent, the message
    // names tvChatInfo.
    missingId: {
      id = R.id.chatArea;
      // findChildViewById returns the view typed as the declared local, so a view under this ID
      // that is not a FlowLayout fails with a ClassCastException here rather than at later use.
      FlowLayout chatArea = ViewBindings.findChildViewById(rootView, id);
      if (chatArea == null) {
        break missingId;
      }

      id = R.id.tvChatInfo;
      SuperTextView tvChatInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvChatInfo == null) {
        break missingId;
      }

      id = R.id.tvEnsure;
      SuperTextView tvEnsure = ViewBindings.findChildViewById(rootView, id);
      if (tvEnsure == null) {
        break missingId;
      }

      id = R.id.tvUserInfo;
      SuperTextView tvUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvUserInfo == null) {
        break missingId;
      }

      id = R.id.userArea;
      FlowLayout userArea = ViewBindings.findChildViewById(rootView, id);
      if (userArea == null) {
        break missingId;
      }

      // This is the last lookup, so reaching it means the five views before it were found.
      id = R.id.viewAnimator;
      ViewAnimator viewAnimator = ViewBindings.findChildViewById(rootView, id);
      if (viewAnimator == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout.
      return new DialogReportBinding((LinearLayout) rootView, chatArea, tvChatInfo, tvEnsure,
          tvUserInfo, userArea, viewAnimator);
    }
    // getResourceName maps the int ID to its full name so the exception text is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
