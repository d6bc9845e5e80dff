/*
 * Binds the view_expandable_text layout into an existing parent, exposing an expand/collapse
 * ImageButton, an ImageView and a SelectTextView. Inflation here needs a parent: the layout's
 * content goes into it and the parent itself becomes the root. getRoot therefore returns the
 * caller's container rather than a view created from the layout.
 */
package com.obvavex.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvavex.base.R;
import com.obvavex.base.view.text.SelectTextView;

public final class ViewExpandableTextBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton expandCollapse;

  @NonNull
  public final ImageView expandableMeng;

  @NonNull
  public final SelectTextView expandableText;

  private ViewExpandableTextBinding(@NonNull View rootView, @NonNull ImageButton expandCollapse,
      @NonNull ImageView expandableMeng, @NonNull SelectTextView expandableText) {
    this.rootView = rootView;
    this.expandCollapse = expandCollapse;
    this.expandableMeng = expandableMeng;
    this.expandableText = expandableText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewExpandableTextBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The explicit check turns a null parent into a NullPointerException labelled parent before
    // any inflation runs.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the result to parent, which is why bind then searches
    // parent. If parent already holds views with these IDs, each lookup returns whichever match
    // comes first among parent's children.
    inflater.inflate(R.layout.view_expandable_text, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewExpandableTextBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.expand_collapse;
      ImageButton expandCollapse = ViewBindings.findChildViewById(rootView, id);
      if (expandCollapse == null) {
        break missingId;
      }

      id = R.id.expandable_meng;
      ImageView expandableMeng = ViewBindings.findChildViewById(rootView, id);
      if (expandableMeng == null) {
        break missingId;
      }

      id = R.id.expandable_text;
      SelectTextView expandableText = ViewBindings.findChildViewById(rootView, id);
      if (expandableText == null) {
        break missingId;
      }

      // No cast is needed, because the root is kept as a plain View.
      return new ViewExpandableTextBinding(rootView, expandCollapse, expandableMeng, expandableText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
