/*
 * Maps the fragment_end_trip_dialog layout onto typed fields: a ConstraintLayout root with a
 * MaterialButton, a TextInputEditText, a TextInputLayout and a title text view. inflate creates
 * the views and calls bind. bind fetches each child by id in a fixed order and constructs the
 * binding only when all are found; otherwise it throws.
 */
package com.pelnerel.dvi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pelnerel.dvi.R;

public final class FragmentEndTripDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnSaveEndMileage;

  /**
   * Filled from the id et_startMileage; field names are the ids with underscores removed and the
   * following letter capitalised.
   */
  @NonNull
  public final TextInputEditText etStartMileage;

  @NonNull
  public final TextInputLayout textInputLayout;

  @NonNull
  public final AppCompatTextView tvSearchTitle;

  private FragmentEndTripDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnSaveEndMileage, @NonNull TextInputEditText etStartMileage,
      @NonNull TextInputLayout textInputLayout, @NonNull AppCompatTextView tvSearchTitle) {
    this.rootView = rootView;
    this.btnSaveEndMileage = btnSaveEndMileage;
    this.etStartMileage = etStartMileage;
    this.textInputLayout = textInputLayout;
    this.tvSearchTitle = tvSearchTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEndTripDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEndTripDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent gives the root layout params generated by that parent, while false keeps the
    // return value as this layout's own root.
    View root = inflater.inflate(R.layout.fragment_end_trip_dialog, parent, false);
    // attachToParent true with a null parent would reach addView on null and throw
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEndTripDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that was not found.
    int id;
    missingId: {
      // The order here (button, edit text, input layout, then title) decides which id is reported
      // when several are missing.
      id = R.id.btn_SaveEndMileage;
      MaterialButton btnSaveEndMileage = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveEndMileage == null) {
        break missingId;
      }

      id = R.id.et_startMileage;
      TextInputEditText etStartMileage = ViewBindings.findChildViewById(rootView, id);
      if (etStartMileage == null) {
        break missingId;
      }

      id = R.id.textInputLayout;
      TextInputLayout textInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout == null) {
        break missingId;
      }

      id = R.id.tvSearchTitle;
      AppCompatTextView tvSearchTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast, and for getRoot's return type, to hold.
      return new FragmentEndTripDialogBinding((ConstraintLayout) rootView, btnSaveEndMileage,
          etStartMileage, textInputLayout, tvSearchTitle);
    }
    // For example, a layout lacking both textInputLayout and tvSearchTitle reports only
    // textInputLayout, since the break happens at the first gap.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
