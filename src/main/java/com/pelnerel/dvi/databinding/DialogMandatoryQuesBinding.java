/*
 * Supplies typed references into the dialog_mandatory_ques layout: a NestedScrollView root
 * containing an ImageView held as close, a MaterialButton, a RecyclerView and a title text view.
 * The static inflate methods create the tree and delegate to bind. bind looks each child up by id
 * and either builds the binding or throws, naming the first missing id.
 */
package com.pelnerel.dvi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.pelnerel.dvi.R;

public final class DialogMandatoryQuesBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageView close;

  @NonNull
  public final MaterialButton okButton;

  @NonNull
  public final RecyclerView rvInspection;

  @NonNull
  public final AppCompatTextView tvInsTitle;

  /**
   * Stores the root and the four children exactly as bind found them; no further lookup happens
   * after construction.
   */
  private DialogMandatoryQuesBinding(@NonNull NestedScrollView rootView, @NonNull ImageView close,
      @NonNull MaterialButton okButton, @NonNull RecyclerView rvInspection,
      @NonNull AppCompatTextView tvInsTitle) {
    this.rootView = rootView;
    this.close = close;
    this.okButton = okButton;
    this.rvInspection = rvInspection;
    this.tvInsTitle = tvInsTitle;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMandatoryQuesBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attachment, which leaves the caller to place the
    // returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMandatoryQuesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_mandatory_ques, parent, false);
    // Attaching needs a non-null parent; with attachToParent true and parent null, this call
    // throws before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMandatoryQuesBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that was not found.
    int id;
    missingId: {
      // If R.id.close is absent, the block is left right away with id still equal to it, and the
      // remaining three lookups are skipped.
      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.okButton;
      MaterialButton okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.rvInspection;
      RecyclerView rvInspection = ViewBindings.findChildViewById(rootView, id);
      if (rvInspection == null) {
        break missingId;
      }

      id = R.id.tvInsTitle;
      AppCompatTextView tvInsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvInsTitle == null) {
        break missingId;
      }

      return new DialogMandatoryQuesBinding((NestedScrollView) rootView, close, okButton,
          rvInspection, tvInsTitle);
    }
    // The message joins the fixed prefix with the resource's full name, so a lost okButton reports
    // that id rather than a bare null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
