/*
 * Wraps one inflated item_mandatory_ques layout and keeps direct references to its CardView root
 * and three child views, so callers read them without searching by id again. Either inflate method
 * builds the view tree and passes it to bind. bind resolves every child and returns a complete
 * binding or throws, so no instance exists with a missing child.
 */
package com.pelnerel.dvi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelnerel.dvi.R;

public final class ItemMandatoryQuesBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView issueCategory;

  @NonNull
  public final TextView issueDes;

  @NonNull
  public final LinearLayoutCompat rlMainView;

  private ItemMandatoryQuesBinding(@NonNull CardView rootView, @NonNull TextView issueCategory,
      @NonNull TextView issueDes, @NonNull LinearLayoutCompat rlMainView) {
    this.rootView = rootView;
    this.issueCategory = issueCategory;
    this.issueDes = issueDes;
    this.rlMainView = rlMainView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMandatoryQuesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMandatoryQuesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always left to addView below, because with attachToRoot true the inflater would
    // return the parent rather than the layout root that bind needs.
    View root = inflater.inflate(R.layout.item_mandatory_ques, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMandatoryQuesBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // The labelled block is left at the first absent view, and id still holds that view's id for
    // the message below.
    missingId: {
      id = R.id.issueCategory;
      TextView issueCategory = ViewBindings.findChildViewById(rootView, id);
      if (issueCategory == null) {
        break missingId;
      }

      id = R.id.issueDes;
      TextView issueDes = ViewBindings.findChildViewById(rootView, id);
      if (issueDes == null) {
        break missingId;
      }

      id = R.id.rlMainView;
      LinearLayoutCompat rlMainView = ViewBindings.findChildViewById(rootView, id);
      if (rlMainView == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed; the cast throws ClassCastException if the
      // layout's root is not a CardView.
      return new ItemMandatoryQuesBinding((CardView) rootView, issueCategory, issueDes,
          rlMainView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
