/*
 * Wraps the dialog_inspection_division layout, whose root is a RelativeLayout, and exposes a
 * LinearLayoutCompat, a RecyclerView, a MaterialButton and a text view as final fields. inflate
 * builds the view tree and hands it to bind; bind can also be called directly on a tree inflated
 * elsewhere. In either path every field is set or an exception is thrown, so no field is null
 * after construction.
 */
package com.pelnerel.dvi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.pelnerel.dvi.R;

public final class DialogInspectionDivisionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayoutCompat llMain;

  @NonNull
  public final RecyclerView rvDivision;

  @NonNull
  public final MaterialButton submitButton;

  @NonNull
  public final AppCompatTextView textView1;

  /**
   * Private, so instances come only from bind, after every child has been found.
   */
  private DialogInspectionDivisionBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayoutCompat llMain, @NonNull RecyclerView rvDivision,
      @NonNull MaterialButton submitButton, @NonNull AppCompatTextView textView1) {
    this.rootView = rootView;
    this.llMain = llMain;
    this.rvDivision = rvDivision;
    this.submitButton = submitButton;
    this.textView1 = textView1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInspectionDivisionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInspectionDivisionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false at this call, so layout parameters come from parent while the returned
    // view stays the layout root. addView below attaches it only on request.
    View root = inflater.inflate(R.layout.dialog_inspection_division, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInspectionDivisionBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that was not found.
    int id;
    missingId: {
      // Lookups run in the same order as the fields. The first null stops the chain, so later
      // views are not checked and only one missing id is reported.
      id = R.id.llMain;
      LinearLayoutCompat llMain = ViewBindings.findChildViewById(rootView, id);
      if (llMain == null) {
        break missingId;
      }

      id = R.id.rvDivision;
      RecyclerView rvDivision = ViewBindings.findChildViewById(rootView, id);
      if (rvDivision == null) {
        break missingId;
      }

      id = R.id.submitButton;
      MaterialButton submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.textView1;
      AppCompatTextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here, after all four
      // children were already found.
      return new DialogInspectionDivisionBinding((RelativeLayout) rootView, llMain, rvDivision,
          submitButton, textView1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
