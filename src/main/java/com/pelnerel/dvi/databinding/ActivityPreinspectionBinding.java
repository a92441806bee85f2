/*
 * Binds the activity_preinspection layout, whose root is a DrawerLayout, to fields for a button, a
 * NavigationView and a RecyclerView. inflate builds the tree and hands the root to bind. bind
 * casts the root, looks up the three children in order, and throws naming the first missing ID.
 * The drawerLayout field and getRoot hold the same object, since both come from the root itself.
 */
package com.pelnerel.dvi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;
import com.pelnerel.dvi.R;

/**
 * Exposes the root twice, as getRoot and as the public drawerLayout field, so callers can use
 * either for drawer calls.
 */
public final class ActivityPreinspectionBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final MaterialButton inspectionButton;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final RecyclerView rcvForm;

  private ActivityPreinspectionBinding(@NonNull DrawerLayout rootView,
      @NonNull DrawerLayout drawerLayout, @NonNull MaterialButton inspectionButton,
      @NonNull NavigationView navigationView, @NonNull RecyclerView rcvForm) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.inspectionButton = inspectionButton;
    this.navigationView = navigationView;
    this.rcvForm = rcvForm;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPreinspectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreinspectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so that parent supplies layout parameters;
    // attaching happens only below and only when asked.
    View root = inflater.inflate(R.layout.activity_preinspection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks inspectionButton, then navigationView, then rcvForm; the first of these that is absent
   * is the one named in the exception.
   */
  @NonNull
  public static ActivityPreinspectionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a DrawerLayout fails with
      // ClassCastException even when all three children exist.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.inspectionButton;
      MaterialButton inspectionButton = ViewBindings.findChildViewById(rootView, id);
      if (inspectionButton == null) {
        break missingId;
      }

      id = R.id.navigationView;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.rcvForm;
      RecyclerView rcvForm = ViewBindings.findChildViewById(rootView, id);
      if (rcvForm == null) {
        break missingId;
      }

      // Casts the same root again for the private field, so rootView and drawerLayout end up as
      // one object.
      return new ActivityPreinspectionBinding((DrawerLayout) rootView, drawerLayout,
          inspectionButton, navigationView, rcvForm);
    }
    // Resolves the ID left by the failed lookup to its resource name, e.g. rcvForm when only the
    // RecyclerView is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
