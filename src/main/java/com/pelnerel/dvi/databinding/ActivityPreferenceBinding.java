/*
 * Wraps the activity_preference layout, whose binding holds only its ConstraintLayout root and
 * looks up no children. inflate builds the tree and passes its root to bind, which checks it for
 * null and casts it; getRoot returns that same view.
 */
package com.pelnerel.dvi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.pelnerel.dvi.R;

/**
 * Has no public fields, so the binding gives access only to the root through getRoot.
 */
public final class ActivityPreferenceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ActivityPreferenceBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPreferenceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreferenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_preference, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPreferenceBinding bind(@NonNull View rootView) {
    // With no child lookups, this null check is the only test bind makes; a non-null view of
    // another type fails at the cast below instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the layout root is not a ConstraintLayout.
    return new ActivityPreferenceBinding((ConstraintLayout) rootView);
  }
}
