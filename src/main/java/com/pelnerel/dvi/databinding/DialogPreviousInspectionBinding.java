/*
 * Binds the dialog_previous_inspection layout: a NestedScrollView holding a RecyclerView, a
 * MaterialButton and a title text view. Either inflate overload builds the tree and passes its
 * root to bind. bind resolves the three children in order and returns a holder whose fields are
 * all non-null.
 */
package com.pelnerel.dvi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.pelnerel.dvi.R;

public final class DialogPreviousInspectionBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final RecyclerView rvInspection;

  @NonNull
  public final MaterialButton submitButton;

  @NonNull
  public final AppCompatTextView tvInsTitle;

  private DialogPreviousInspectionBinding(@NonNull NestedScrollView rootView,
      @NonNull RecyclerView rvInspection, @NonNull MaterialButton submitButton,
      @NonNull AppCompatTextView tvInsTitle) {
    this.rootView = rootView;
    this.rvInspection = rvInspection;
    this.submitButton = submitButton;
    this.tvInsTitle = tvInsTitle;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPreviousInspectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form for a standalone tree: with no parent there are no parent layout params and
    // no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPreviousInspectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_previous_inspection, parent, false);
    // Reached only with a true flag; the view is added after inflation because inflate was told
    // not to attach.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPreviousInspectionBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that was not found.
    int id;
    missingId: {
      id = R.id.rvInspection;
      // A null result ends the block at once; id then still holds R.id.rvInspection, and the next
      // two lookups never run.
      RecyclerView rvInspection = ViewBindings.findChildViewById(rootView, id);
      if (rvInspection == null) {
        break missingId;
      }

      id = R.id.submitButton;
      MaterialButton submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.tvInsTitle;
      AppCompatTextView tvInsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvInsTitle == null) {
        break missingId;
      }

      return new DialogPreviousInspectionBinding((NestedScrollView) rootView, rvInspection,
          submitButton, tvInsTitle);
    }
    // getResources comes from the root view's context, and getResourceName turns the int id back
    // into its declared name for the error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
