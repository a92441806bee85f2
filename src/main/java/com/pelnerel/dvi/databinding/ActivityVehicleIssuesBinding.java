/*
 * Binds the activity_vehicle_issues layout, whose root is a DrawerLayout, to fields for a
 * NavigationView, the issues RecyclerView and a TextView. inflate produces the tree and passes the
 * root to bind. bind casts the root, then checks each child in order and throws at the first
 * missing ID. Field names follow the resource names with underscores dropped and the next letter
 * upper-cased, e.g. recyclerView_issues becomes recyclerViewIssues.
 */
package com.pelnerel.dvi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.pelnerel.dvi.R;

/**
 * As with the other drawer-rooted binding, drawerLayout and getRoot refer to one object, the root
 * itself.
 */
public final class ActivityVehicleIssuesBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final RecyclerView recyclerViewIssues;

  @NonNull
  public final TextView tvNoIssues;

  private ActivityVehicleIssuesBinding(@NonNull DrawerLayout rootView,
      @NonNull DrawerLayout drawerLayout, @NonNull NavigationView navigationView,
      @NonNull RecyclerView recyclerViewIssues, @NonNull TextView tvNoIssues) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.navigationView = navigationView;
    this.recyclerViewIssues = recyclerViewIssues;
    this.tvNoIssues = tvNoIssues;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVehicleIssuesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVehicleIssuesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_vehicle_issues, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Order of checks is navigationView, recyclerView_issues, tv_noIssues; only the earliest missing
   * one is reported.
   */
  @NonNull
  public static ActivityVehicleIssuesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Casting first means a root of another type fails with ClassCastException before any child
      // is looked up.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.navigationView;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      // The resource entry keeps its underscore while the field drops it, so a missing list is
      // reported as recyclerView_issues, not recyclerViewIssues.
      id = R.id.recyclerView_issues;
      RecyclerView recyclerViewIssues = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewIssues == null) {
        break missingId;
      }

      // Declared as a plain TextView, so any TextView subclass with this ID is accepted.
      id = R.id.tv_noIssues;
      TextView tvNoIssues = ViewBindings.findChildViewById(rootView, id);
      if (tvNoIssues == null) {
        break missingId;
      }

      // Both the private root and drawerLayout receive the same cast root.
      return new ActivityVehicleIssuesBinding((DrawerLayout) rootView, drawerLayout,
          navigationView, recyclerViewIssues, tvNoIssues);
    }
    // Runs only after a break, with id holding the ID that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
