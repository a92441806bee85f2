/*
 * Binds the activity_signature layout, a LinearLayout root holding one TouchPaintView, so callers
 * reach the drawing view as paintViewInkInput. inflate only builds the tree and delegates to bind.
 * bind looks up that single view and throws if it is absent.
 */
package com.pelnerel.dvi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelnerel.dvi.R;
import com.pelnerel.dvi.utils.TouchPaintView;

/**
 * Holds two views: the root returned by getRoot and the paint view found beneath it.
 */
public final class ActivitySignatureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TouchPaintView paintViewInkInput;

  /**
   * Reached only from bind, after the paint view lookup has returned non-null.
   */
  private ActivitySignatureBinding(@NonNull LinearLayout rootView,
      @NonNull TouchPaintView paintViewInkInput) {
    this.rootView = rootView;
    this.paintViewInkInput = paintViewInkInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySignatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Without a parent no layout parameters are derived, and attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.activity_signature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySignatureBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // With one lookup, any failure leaves this ID set, so the message always names
      // paintViewInkInput.
      id = R.id.paintViewInkInput;
      TouchPaintView paintViewInkInput = ViewBindings.findChildViewById(rootView, id);
      if (paintViewInkInput == null) {
        break missingId;
      }

      // The root cast comes after the lookup, so a missing paint view is reported before a wrong
      // root type would be.
      return new ActivitySignatureBinding((LinearLayout) rootView, paintViewInkInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
