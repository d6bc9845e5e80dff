/*
 * Wraps the dialog_confirm layout. inflate builds it, and bind finds under the RelativeLayout root
 * the cancel and ok SuperTextViews, the content TextView and a FrameLayout with ID dialogRoot. All
 * four are stored with the root in final fields, and a binding is returned only when each lookup
 * succeeds.
 */
package com.obvavex.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvavex.base.R;
import com.obvavex.view.ss.SuperTextView;

public final class DialogConfirmBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SuperTextView dialogCancel;

  @NonNull
  public final TextView dialogContent;

  @NonNull
  public final SuperTextView dialogOk;

  /**
   * A FrameLayout inside the layout, found by ID dialogRoot. It is not the object getRoot returns,
   * which is the outer RelativeLayout.
   */
  @NonNull
  public final FrameLayout dialogRoot;

  private DialogConfirmBinding(@NonNull RelativeLayout rootView,
      @NonNull SuperTextView dialogCancel, @NonNull TextView dialogContent,
      @NonNull SuperTextView dialogOk, @NonNull FrameLayout dialogRoot) {
    this.rootView = rootView;
    this.dialogCancel = dialogCancel;
    this.dialogContent = dialogContent;
    this.dialogOk = dialogOk;
    this.dialogRoot = dialogRoot;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends layout params to the inflated root. addView attaches only when attachToParent
    // is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.dialog_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConfirmBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing ID is reported.
    int id;
    // Three IDs here use underscores (dialog_cancel, dialog_content, dialog_ok) and map to
    // camel-case fields, while dialogRoot is matched as written.
    missingId: {
      id = R.id.dialog_cancel;
      SuperTextView dialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (dialogCancel == null) {
        break missingId;
      }

      id = R.id.dialog_content;
      TextView dialogContent = ViewBindings.findChildViewById(rootView, id);
      if (dialogContent == null) {
        break missingId;
      }

      id = R.id.dialog_ok;
      SuperTextView dialogOk = ViewBindings.findChildViewById(rootView, id);
      if (dialogOk == null) {
        break missingId;
      }

      id = R.id.dialogRoot;
      FrameLayout dialogRoot = ViewBindings.findChildViewById(rootView, id);
      if (dialogRoot == null) {
        break missingId;
      }

      // The cast needs the given root to be a RelativeLayout; any other type throws
      // ClassCastException.
      return new DialogConfirmBinding((RelativeLayout) rootView, dialogCancel, dialogContent,
          dialogOk, dialogRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
