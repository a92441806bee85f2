/*
 * Binds the dialog_drive_inspect_alert layout to four typed fields: an image, a checkbox, a
 * MaterialButton and a checked text view. Both inflate overloads funnel into bind, which resolves
 * the children in field order and stops at the first absent one. A successful bind yields an
 * immutable holder whose getRoot returns the inflated tree.
 */
package com.pelnerel.dvi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.pelnerel.dvi.R;

public final class DialogDriveInspectAlertBinding implements ViewBinding {
  /**
   * Held as a plain View, so bind accepts any root type without a cast.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageView ivImage;

  @NonNull
  public final AppCompatCheckBox notDrivingCheckBox;

  @NonNull
  public final MaterialButton submitButton;

  @NonNull
  public final AppCompatCheckedTextView tvTitle;

  private DialogDriveInspectAlertBinding(@NonNull View rootView,
      @NonNull AppCompatImageView ivImage, @NonNull AppCompatCheckBox notDrivingCheckBox,
      @NonNull MaterialButton submitButton, @NonNull AppCompatCheckedTextView tvTitle) {
    this.rootView = rootView;
    this.ivImage = ivImage;
    this.notDrivingCheckBox = notDrivingCheckBox;
    this.submitButton = submitButton;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDriveInspectAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDriveInspectAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false here keeps inflate from adding the view itself and from returning the parent. The
    // explicit addView below does the attaching, so a true flag with a null parent fails at that
    // call.
    View root = inflater.inflate(R.layout.dialog_drive_inspect_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDriveInspectAlertBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that was not found.
    int id;
    missingId: {
      id = R.id.ivImage;
      // ViewBindings.findChildViewById searches below the root, not the root itself, so these ids
      // must belong to descendants.
      AppCompatImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.notDrivingCheckBox;
      AppCompatCheckBox notDrivingCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (notDrivingCheckBox == null) {
        break missingId;
      }

      id = R.id.submitButton;
      MaterialButton submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatCheckedTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new DialogDriveInspectAlertBinding(rootView, ivImage, notDrivingCheckBox, submitButton,
          tvTitle);
    }
    // Reached only after a break, with id still holding the lookup that came back null. For
    // example, it holds R.id.submitButton when the first two views exist but the button does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
