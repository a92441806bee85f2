/*
 * Holds typed references to the views on the issue-fix screen: four buttons, issue detail texts,
 * strips for new and earlier images, a comment input and a comment list. Both inflate methods
 * inflate the layout and pass the root to bind. bind looks up all fifteen children in a fixed
 * order and stops at the first absent one with a NullPointerException naming its resource entry.
 * Any returned instance therefore has every field non-null, and the root must be a
 * ConstraintLayout for the final cast to succeed.
 */
package com.pelnerel.dvi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.pelnerel.dvi.R;

public final class ActivityIssueFixBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonAddImage;

  /**
   * Filled from the layout id button_Cancel. The field name drops the underscore, so search the
   * layout for the underscored form when renaming.
   */
  @NonNull
  public final MaterialButton buttonCancel;

  /**
   * Looked up under the layout id button_IssueFixed.
   */
  @NonNull
  public final MaterialButton buttonIssueFixed;

  /**
   * Looked up under the layout id button_VSTO.
   */
  @NonNull
  public final MaterialButton buttonVSTO;

  @NonNull
  public final LinearLayout imagesHorizView;

  @NonNull
  public final TextView issueCategory;

  @NonNull
  public final TextView issueDate;

  @NonNull
  public final TextView issueDescription;

  @NonNull
  public final TextView issueDetails;

  @NonNull
  public final TextView issueDetailsLabel;

  @NonNull
  public final LinearLayout lyt1;

  @NonNull
  public final EditText newComment;

  @NonNull
  public final LinearLayout prevImagesHorizView;

  @NonNull
  public final ImageView priorityIcon;

  @NonNull
  public final RecyclerView rcvComment;

  /**
   * Arguments follow the same order as the fields. Each one is expected to be non-null, because
   * bind calls this only after every lookup has succeeded.
   */
  private ActivityIssueFixBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton buttonAddImage, @NonNull MaterialButton buttonCancel,
      @NonNull MaterialButton buttonIssueFixed, @NonNull MaterialButton buttonVSTO,
      @NonNull LinearLayout imagesHorizView, @NonNull TextView issueCategory,
      @NonNull TextView issueDate, @NonNull TextView issueDescription,
      @NonNull TextView issueDetails, @NonNull TextView issueDetailsLabel,
      @NonNull LinearLayout lyt1, @NonNull EditText newComment,
      @NonNull LinearLayout prevImagesHorizView, @NonNull ImageView priorityIcon,
      @NonNull RecyclerView rcvComment) {
    this.rootView = rootView;
    this.buttonAddImage = buttonAddImage;
    this.buttonCancel = buttonCancel;
    this.buttonIssueFixed = buttonIssueFixed;
    this.buttonVSTO = buttonVSTO;
    this.imagesHorizView = imagesHorizView;
    this.issueCategory = issueCategory;
    this.issueDate = issueDate;
    this.issueDescription = issueDescription;
    this.issueDetails = issueDetails;
    this.issueDetailsLabel = issueDetailsLabel;
    this.lyt1 = lyt1;
    this.newComment = newComment;
    this.prevImagesHorizView = prevImagesHorizView;
    this.priorityIcon = priorityIcon;
    this.rcvComment = rcvComment;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIssueFixBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates unattached so parent may still provide layout parameters, then adds the view itself
   * when attachToParent is true, which requires a non-null parent.
   */
  @NonNull
  public static ActivityIssueFixBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_issue_fix, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIssueFixBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so a missing view can be reported by its resource name.
    int id;
    // Fifteen checks run in order, and the block is left early on the first null. Once one view is
    // missing, no later view is searched for.
    missingId: {
      id = R.id.buttonAddImage;
      MaterialButton buttonAddImage = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddImage == null) {
        break missingId;
      }

      // The id is written differently from the field it fills; a failure here reports the
      // underscored entry name button_Cancel.
      id = R.id.button_Cancel;
      MaterialButton buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_IssueFixed;
      MaterialButton buttonIssueFixed = ViewBindings.findChildViewById(rootView, id);
      if (buttonIssueFixed == null) {
        break missingId;
      }

      id = R.id.button_VSTO;
      MaterialButton buttonVSTO = ViewBindings.findChildViewById(rootView, id);
      if (buttonVSTO == null) {
        break missingId;
      }

      id = R.id.imagesHorizView;
      LinearLayout imagesHorizView = ViewBindings.findChildViewById(rootView, id);
      if (imagesHorizView == null) {
        break missingId;
      }

      id = R.id.issueCategory;
      TextView issueCategory = ViewBindings.findChildViewById(rootView, id);
      if (issueCategory == null) {
        break missingId;
      }

      id = R.id.issueDate;
      TextView issueDate = ViewBindings.findChildViewById(rootView, id);
      if (issueDate == null) {
        break missingId;
      }

      id = R.id.issueDescription;
      TextView issueDescription = ViewBindings.findChildViewById(rootView, id);
      if (issueDescription == null) {
        break missingId;
      }

      id = R.id.issueDetails;
      TextView issueDetails = ViewBindings.findChildViewById(rootView, id);
      if (issueDetails == null) {
        break missingId;
      }

      id = R.id.issueDetailsLabel;
      TextView issueDetailsLabel = ViewBindings.findChildViewById(rootView, id);
      if (issueDetailsLabel == null) {
        break missingId;
      }

      id = R.id.lyt1;
      LinearLayout lyt1 = ViewBindings.findChildViewById(rootView, id);
      if (lyt1 == null) {
        break missingId;
      }

      id = R.id.newComment;
      EditText newComment = ViewBindings.findChildViewById(rootView, id);
      if (newComment == null) {
        break missingId;
      }

      id = R.id.prevImagesHorizView;
      LinearLayout prevImagesHorizView = ViewBindings.findChildViewById(rootView, id);
      if (prevImagesHorizView == null) {
        break missingId;
      }

      id = R.id.priorityIcon;
      ImageView priorityIcon = ViewBindings.findChildViewById(rootView, id);
      if (priorityIcon == null) {
        break missingId;
      }

      id = R.id.rcvComment;
      RecyclerView rcvComment = ViewBindings.findChildViewById(rootView, id);
      if (rcvComment == null) {
        break missingId;
      }

      return new ActivityIssueFixBinding((ConstraintLayout) rootView, buttonAddImage, buttonCancel,
          buttonIssueFixed, buttonVSTO, imagesHorizView, issueCategory, issueDate, issueDescription,
          issueDetails, issueDetailsLabel, lyt1, newComment, prevImagesHorizView, priorityIcon,
          rcvComment);
    }
    // getResourceName turns the last id tried into a readable entry. For example, it gives
    // rcvComment when only the comment list was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
