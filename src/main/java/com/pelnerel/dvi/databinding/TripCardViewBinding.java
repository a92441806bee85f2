/*
 * Gives typed access to the nine child views of the trip_card_view layout, whose root is a
 * RelativeLayout with a CardView among its descendants. Views are resolved once in bind and stored
 * in final fields, so later reads are plain field access. inflate creates the tree from the
 * resource and attaches it to a parent only on request, then hands it to bind. bind either returns
 * a complete binding or throws on the first missing child.
 */
package com.pelnerel.dvi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelnerel.dvi.R;

public final class TripCardViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView checkMark;

  /**
   * preCard is a CardView found inside the root, unlike the other bindings here, whose root itself
   * is the CardView.
   */
  @NonNull
  public final CardView preCard;

  @NonNull
  public final ImageView preForward;

  @NonNull
  public final TextView tvComment;

  @NonNull
  public final TextView tvEndTrip;

  @NonNull
  public final TextView tvInspectionBy;

  @NonNull
  public final TextView tvInspectionDate;

  @NonNull
  public final TextView tvIssues;

  @NonNull
  public final TextView tvTitle;

  private TripCardViewBinding(@NonNull RelativeLayout rootView, @NonNull ImageView checkMark,
      @NonNull CardView preCard, @NonNull ImageView preForward, @NonNull TextView tvComment,
      @NonNull TextView tvEndTrip, @NonNull TextView tvInspectionBy,
      @NonNull TextView tvInspectionDate, @NonNull TextView tvIssues, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.checkMark = checkMark;
    this.preCard = preCard;
    this.preForward = preForward;
    this.tvComment = tvComment;
    this.tvEndTrip = tvEndTrip;
    this.tvInspectionBy = tvInspectionBy;
    this.tvInspectionDate = tvInspectionDate;
    this.tvIssues = tvIssues;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TripCardViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the new root has no layout params from a parent and is not attached
    // to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TripCardViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; with attachToRoot true it would return parent, and bind would
    // then search and cast the wrong view.
    View root = inflater.inflate(R.layout.trip_card_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TripCardViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Nine lookups run in declaration order, and the first null leaves the block with id set to
    // that child. For example, a layout lacking both tv_Issues and tvTitle yields a message naming
    // tv_Issues.
    missingId: {
      id = R.id.checkMark;
      ImageView checkMark = ViewBindings.findChildViewById(rootView, id);
      if (checkMark == null) {
        break missingId;
      }

      id = R.id.preCard;
      CardView preCard = ViewBindings.findChildViewById(rootView, id);
      if (preCard == null) {
        break missingId;
      }

      id = R.id.preForward;
      ImageView preForward = ViewBindings.findChildViewById(rootView, id);
      if (preForward == null) {
        break missingId;
      }

      id = R.id.tv_Comment;
      TextView tvComment = ViewBindings.findChildViewById(rootView, id);
      if (tvComment == null) {
        break missingId;
      }

      id = R.id.tv_endTrip;
      TextView tvEndTrip = ViewBindings.findChildViewById(rootView, id);
      if (tvEndTrip == null) {
        break missingId;
      }

      id = R.id.tvInspectionBy;
      TextView tvInspectionBy = ViewBindings.findChildViewById(rootView, id);
      if (tvInspectionBy == null) {
        break missingId;
      }

      id = R.id.tv_InspectionDate;
      TextView tvInspectionDate = ViewBindings.findChildViewById(rootView, id);
      if (tvInspectionDate == null) {
        break missingId;
      }

      id = R.id.tv_Issues;
      TextView tvIssues = ViewBindings.findChildViewById(rootView, id);
      if (tvIssues == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // All nine references are non-null here; casting rootView to RelativeLayout throws
      // ClassCastException if the layout root has another type.
      return new TripCardViewBinding((RelativeLayout) rootView, checkMark, preCard, preForward,
          tvComment, tvEndTrip, tvInspectionBy, tvInspectionDate, tvIssues, tvTitle);
    }
    // The id left by the failing lookup is turned into its full resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
