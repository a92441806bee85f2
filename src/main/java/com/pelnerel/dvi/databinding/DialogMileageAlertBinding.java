/*
 * Holds the views of the dialog_mileage_alert layout: two MaterialButtons, a plain TextView and an
 * AppCompatTextView under a NestedScrollView root. Construction goes through bind, reached
 * directly or via either inflate overload. It succeeds only when all four ids resolve beneath the
 * root.
 */
package com.pelnerel.dvi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.pelnerel.dvi.R;

public final class DialogMileageAlertBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton cancelButton;

  @NonNull
  public final MaterialButton okButton;

  /**
   * The view under id rvInspection is typed TextView here, so callers get TextView methods only.
   */
  @NonNull
  public final TextView rvInspection;

  @NonNull
  public final AppCompatTextView tvInsTitle;

  private DialogMileageAlertBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton cancelButton, @NonNull MaterialButton okButton,
      @NonNull TextView rvInspection, @NonNull AppCompatTextView tvInsTitle) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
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
  public static DialogMileageAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMileageAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the parent supply layout params, while the
    // method still returns this layout's root for bind.
    View root = inflater.inflate(R.layout.dialog_mileage_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMileageAlertBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that was not found.
    int id;
    missingId: {
      // cancelButton and okButton are separate ids looked up in turn. Both must be present, so a
      // layout with only one of them fails at the other.
      id = R.id.cancelButton;
      MaterialButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.okButton;
      MaterialButton okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.rvInspection;
      TextView rvInspection = ViewBindings.findChildViewById(rootView, id);
      if (rvInspection == null) {
        break missingId;
      }

      id = R.id.tvInsTitle;
      AppCompatTextView tvInsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvInsTitle == null) {
        break missingId;
      }

      // Narrowing to NestedScrollView lets getRoot return that type; a different root type throws
      // here.
      return new DialogMileageAlertBinding((NestedScrollView) rootView, cancelButton, okButton,
          rvInspection, tvInsTitle);
    }
    // id now names the first missing child, for example R.id.tvInsTitle when the three earlier
    // lookups succeed. Its resource name becomes part of the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
