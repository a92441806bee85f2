/*
 * Binds the nav_header layout, a RelativeLayout root holding two AppCompatTextView children that
 * are found once by id and kept as final fields. inflate builds the tree and calls bind. bind
 * returns a filled binding or throws NullPointerException naming the first child it cannot find.
 */
package com.pelnerel.dvi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelnerel.dvi.R;

public final class NavHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView navCompany;

  @NonNull
  public final AppCompatTextView navUser;

  private NavHeaderBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatTextView navCompany,
      @NonNull AppCompatTextView navUser) {
    this.rootView = rootView;
    this.navCompany = navCompany;
    this.navUser = navUser;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here keeps root as the inflated layout rather than the parent, which bind
    // requires.
    View root = inflater.inflate(R.layout.nav_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // nav_Company is checked before nav_User, so if both are missing, the message names
    // nav_Company.
    missingId: {
      id = R.id.nav_Company;
      AppCompatTextView navCompany = ViewBindings.findChildViewById(rootView, id);
      if (navCompany == null) {
        break missingId;
      }

      id = R.id.nav_User;
      AppCompatTextView navUser = ViewBindings.findChildViewById(rootView, id);
      if (navUser == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a RelativeLayout, or it throws
      // ClassCastException.
      return new NavHeaderBinding((RelativeLayout) rootView, navCompany, navUser);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
