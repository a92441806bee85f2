/*
 * Inflates the fragment_search_vehicle_dialog layout and holds its ConstraintLayout root plus four
 * child views in final public fields. Both inflate overloads end in bind, and bind can also be
 * called directly on a view that is already inflated. bind looks each child up by id and builds
 * the object only when all four are found; otherwise it throws. The fields are set once in the
 * private constructor, so a binding stays tied to the view tree it was built from.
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
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.pelnerel.dvi.R;

public final class FragmentSearchVehicleDialogBinding implements ViewBinding {
  /**
   * Private and reached through getRoot, which returns the same ConstraintLayout that bind cast
   * and passed in.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton findVehicleBtn;

  @NonNull
  public final TextInputLayout searchLayout;

  @NonNull
  public final MaterialAutoCompleteTextView textInputLayout;

  @NonNull
  public final AppCompatTextView tvSearchTitle;

  private FragmentSearchVehicleDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton findVehicleBtn, @NonNull TextInputLayout searchLayout,
      @NonNull MaterialAutoCompleteTextView textInputLayout,
      @NonNull AppCompatTextView tvSearchTitle) {
    this.rootView = rootView;
    this.findVehicleBtn = findVehicleBtn;
    this.searchLayout = searchLayout;
    this.textInputLayout = textInputLayout;
    this.tvSearchTitle = tvSearchTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflate(inflater, null, false): the result has no parent, so the caller must add
   * getRoot() to a container itself.
   */
  @NonNull
  public static FragmentSearchVehicleDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchVehicleDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from parent without
    // attaching, and it returns the inflated view rather than parent; addView below does the
    // attaching. With attachToParent true, parent must not be null or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_search_vehicle_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchVehicleDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before each lookup, so leaving the block on a null lookup leaves id holding
    // the first missing view's id, checked in the order findVehicleBtn, searchLayout,
    // textInputLayout, tvSearchTitle.
    missingId: {
      id = R.id.findVehicleBtn;
      MaterialButton findVehicleBtn = ViewBindings.findChildViewById(rootView, id);
      if (findVehicleBtn == null) {
        break missingId;
      }

      id = R.id.searchLayout;
      TextInputLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.textInputLayout;
      MaterialAutoCompleteTextView textInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout == null) {
        break missingId;
      }

      id = R.id.tvSearchTitle;
      AppCompatTextView tvSearchTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchTitle == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed; the cast throws ClassCastException if the root
      // is not a ConstraintLayout.
      return new FragmentSearchVehicleDialogBinding((ConstraintLayout) rootView, findVehicleBtn,
          searchLayout, textInputLayout, tvSearchTitle);
    }
    // Turns the numeric id into its resource name so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
