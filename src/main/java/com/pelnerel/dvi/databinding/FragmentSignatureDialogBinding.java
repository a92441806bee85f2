/*
 * Inflates the fragment_signature_dialog layout and wraps its NestedScrollView root and five
 * required child views in one object. Both inflate overloads go through bind. bind finds every
 * child by id and either returns a fully populated binding or throws, naming the first view it
 * could not find. All fields are final and are set only by the private constructor.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.pelnerel.dvi.R;

public final class FragmentSignatureDialogBinding implements ViewBinding {
  /**
   * Returned unchanged by getRoot; typed as NestedScrollView because bind casts the root to that
   * class.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final RelativeLayout llSignature;

  @NonNull
  public final AppCompatImageView signature;

  @NonNull
  public final MaterialButton submit;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final AppCompatTextView tvSearchTitle;

  private FragmentSignatureDialogBinding(@NonNull NestedScrollView rootView,
      @NonNull RelativeLayout llSignature, @NonNull AppCompatImageView signature,
      @NonNull MaterialButton submit, @NonNull TextView titleTextView,
      @NonNull AppCompatTextView tvSearchTitle) {
    this.rootView = rootView;
    this.llSignature = llSignature;
    this.signature = signature;
    this.submit = submit;
    this.titleTextView = titleTextView;
    this.tvSearchTitle = tvSearchTitle;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false), so the view is created without layout params
   * from a parent and is left detached.
   */
  @NonNull
  public static FragmentSignatureDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignatureDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater. The view is inflated detached and added
    // afterwards, so this method returns the inflated root, never parent. A null parent with
    // attachToParent true ends in a NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_signature_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSignatureDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order, and each one stores its id first, so breaking out leaves id on
    // the first view not found. Example: if llSignature and signature are present but submit is
    // missing, the block exits at the third check with id equal to R.id.submit, and the last two
    // lookups never run.
    missingId: {
      id = R.id.llSignature;
      RelativeLayout llSignature = ViewBindings.findChildViewById(rootView, id);
      if (llSignature == null) {
        break missingId;
      }

      id = R.id.signature;
      AppCompatImageView signature = ViewBindings.findChildViewById(rootView, id);
      if (signature == null) {
        break missingId;
      }

      id = R.id.submit;
      MaterialButton submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.tvSearchTitle;
      AppCompatTextView tvSearchTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchTitle == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; a root that is not a NestedScrollView makes
      // this cast throw ClassCastException.
      return new FragmentSignatureDialogBinding((NestedScrollView) rootView, llSignature, signature,
          submit, titleTextView, tvSearchTitle);
    }
    // The message carries the resource name rather than the bare integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
