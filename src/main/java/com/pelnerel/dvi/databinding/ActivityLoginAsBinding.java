/*
 * Exposes the drawer-rooted login-as layout, with two buttons and a navigation view, as typed
 * fields. inflate defers to bind, which casts the root to DrawerLayout and then resolves the three
 * required children in order. It throws on the first missing child, naming it by its resource
 * name.
 */
package com.pelnerel.dvi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;
import com.pelnerel.dvi.R;

public final class ActivityLoginAsBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Same DrawerLayout as rootView; this field and getRoot return one object.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final MaterialButton mechanicButton;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final MaterialButton operatorButton;

  private ActivityLoginAsBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout,
      @NonNull MaterialButton mechanicButton, @NonNull NavigationView navigationView,
      @NonNull MaterialButton operatorButton) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.mechanicButton = mechanicButton;
    this.navigationView = navigationView;
    this.operatorButton = operatorButton;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginAsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginAsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_login_as, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginAsBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so a missing view can be reported by its resource name.
    DrawerLayout drawerLayout = (DrawerLayout) rootView;

    // The cast above runs before any lookup, so a root of another type throws ClassCastException
    // before any missing child could be reported.
    int id;
    // The order is mechanicButton, navigationView, operatorButton; if several views are missing,
    // the error names the earliest.
    missingId: {
      id = R.id.mechanicButton;
      MaterialButton mechanicButton = ViewBindings.findChildViewById(rootView, id);
      if (mechanicButton == null) {
        break missingId;
      }

      id = R.id.navigationView;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.operatorButton;
      MaterialButton operatorButton = ViewBindings.findChildViewById(rootView, id);
      if (operatorButton == null) {
        break missingId;
      }

      return new ActivityLoginAsBinding((DrawerLayout) rootView, drawerLayout, mechanicButton,
          navigationView, operatorButton);
    }
    // id holds the last lookup attempted, so the message names the first required child that was
    // not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
