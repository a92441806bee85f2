/*
 * Binds the fragment_inspection_categories_view layout, a ConstraintLayout root holding one
 * RecyclerView. inflate builds the tree and delegates to bind, which finds the RecyclerView by
 * R.id.rv_category and throws if it is missing.
 */
package com.pelnerel.dvi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelnerel.dvi.R;

public final class FragmentInspectionCategoriesViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvCategory;

  private FragmentInspectionCategoriesViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvCategory) {
    this.rootView = rootView;
    this.rvCategory = rvCategory;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInspectionCategoriesViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInspectionCategoriesViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so the returned view is the layout root. addView below
    // attaches it when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_inspection_categories_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInspectionCategoriesViewBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that was not found.
    int id;
    missingId: {
      id = R.id.rv_category;
      // With only one required child, the labeled block has a single exit path, and id is always
      // R.id.rv_category when the error is built.
      RecyclerView rvCategory = ViewBindings.findChildViewById(rootView, id);
      if (rvCategory == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new FragmentInspectionCategoriesViewBinding((ConstraintLayout) rootView, rvCategory);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
