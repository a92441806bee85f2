/*
 * Inflates item_division and binds its LinearLayout root and one AppCompatCheckBox. bind needs a
 * single id lookup and throws if that checkbox is absent.
 */
package com.pelnerel.dvi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelnerel.dvi.R;

public final class ItemDivisionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView: bind fills both from casts of one view, so rootCatView and getRoot()
   * return the same view.
   */
  @NonNull
  public final LinearLayout rootCatView;

  @NonNull
  public final AppCompatCheckBox textDivison;

  private ItemDivisionBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout rootCatView,
      @NonNull AppCompatCheckBox textDivison) {
    this.rootView = rootView;
    this.rootCatView = rootCatView;
    this.textDivison = textDivison;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDivisionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDivisionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then added only when attachToParent is true, which then needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_division, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDivisionBinding bind(@NonNull View rootView) {
    // The root itself serves as rootCatView with no id lookup, so no missing-view check applies to
    // it. The cast throws ClassCastException if the root is not a LinearLayout.
    LinearLayout rootCatView = (LinearLayout) rootView;


    // Only one child is required, so a plain if replaces the labeled block the other bindings use;
    // a missing checkbox is still reported by resource name.
    int id = R.id.textDivison;
    AppCompatCheckBox textDivison = ViewBindings.findChildViewById(rootView, id);
    if (textDivison == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new ItemDivisionBinding((LinearLayout) rootView, rootCatView, textDivison);
  }
}
