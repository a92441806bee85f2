/*
 * Inflates item_form_details and exposes its RelativeLayout root with seven required children:
 * text input widgets, an image, a nested RelativeLayout and a TextView. Both inflate overloads end
 * in bind. bind resolves the children by id in field order and throws on the first one missing, so
 * callers get either every view or an exception.
 */
package com.pelnerel.dvi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pelnerel.dvi.R;

public final class ItemFormDetailsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextInputEditText editText;

  @NonNull
  public final RelativeLayout llSignature;

  @NonNull
  public final TextInputLayout searchLayout;

  @NonNull
  public final AppCompatImageView signature;

  /**
   * This field is the auto-complete text view itself, while textInputLayout below is a
   * TextInputLayout container; go by the types, not the names.
   */
  @NonNull
  public final MaterialAutoCompleteTextView textAutoInputLayout;

  /**
   * Here the id textInputLayout must hold a TextInputLayout. In the search vehicle dialog binding,
   * the same id name is read as a MaterialAutoCompleteTextView, so each layout must keep the
   * widget class its binding expects.
   */
  @NonNull
  public final TextInputLayout textInputLayout;

  @NonNull
  public final TextView titleTextView;

  private ItemFormDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull TextInputEditText editText, @NonNull RelativeLayout llSignature,
      @NonNull TextInputLayout searchLayout, @NonNull AppCompatImageView signature,
      @NonNull MaterialAutoCompleteTextView textAutoInputLayout,
      @NonNull TextInputLayout textInputLayout, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.editText = editText;
    this.llSignature = llSignature;
    this.searchLayout = searchLayout;
    this.signature = signature;
    this.textAutoInputLayout = textAutoInputLayout;
    this.textInputLayout = textInputLayout;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Defaults to a null parent with no attachment.
   */
  @NonNull
  public static ItemFormDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFormDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and calling addView afterwards keeps the return value as the inflated
    // root; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_form_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFormDetailsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Seven lookups run, each after id is set, and the first null breaks out with id still naming
    // that view. Example: if editText, llSignature and searchLayout are found but signature is
    // not, control leaves at the fourth check with id equal to R.id.signature, and
    // textAutoInputLayout is never looked up.
    missingId: {
      id = R.id.editText;
      TextInputEditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.llSignature;
      RelativeLayout llSignature = ViewBindings.findChildViewById(rootView, id);
      if (llSignature == null) {
        break missingId;
      }

      id = R.id.searchLayout;
      TextInputLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.signature;
      AppCompatImageView signature = ViewBindings.findChildViewById(rootView, id);
      if (signature == null) {
        break missingId;
      }

      id = R.id.textAutoInputLayout;
      // findChildViewById is generic, so a view found under this id but of another class fails
      // with ClassCastException on this assignment, not with the missing-view exception.
      MaterialAutoCompleteTextView textAutoInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (textAutoInputLayout == null) {
        break missingId;
      }

      id = R.id.textInputLayout;
      TextInputLayout textInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The cast to RelativeLayout throws if the root is of another class.
      return new ItemFormDetailsBinding((RelativeLayout) rootView, editText, llSignature,
          searchLayout, signature, textAutoInputLayout, textInputLayout, titleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
