/*
 * Binds the issue-report layout, giving typed access to an add-image button, an image strip, a
 * question title, a comment list and a save button. It also exposes two text views that may be
 * absent. Inflation goes through bind, which requires the five non-null views and throws, naming
 * the first missing one. The two optional views are looked up without any check, so code using
 * selectedOption or unSatisfactoryButton must test them for null first.
 */
package com.pelnerel.dvi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class ActivityIssueReportBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton addImageBtn;

  @NonNull
  public final LinearLayout imagesHorizView;

  @NonNull
  public final TextView questionTitle;

  @NonNull
  public final RecyclerView rcvComment;

  @NonNull
  public final MaterialButton saveIssueButton;

  /**
   * Null when the inflated layout has no view with this id; bind does not fail in that case.
   */
  @Nullable
  public final TextView selectedOption;

  /**
   * Follows the same rule as selectedOption and may be null on layouts without this view.
   */
  @Nullable
  public final TextView unSatisfactoryButton;

  private ActivityIssueReportBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton addImageBtn, @NonNull LinearLayout imagesHorizView,
      @NonNull TextView questionTitle, @NonNull RecyclerView rcvComment,
      @NonNull MaterialButton saveIssueButton, @Nullable TextView selectedOption,
      @Nullable TextView unSatisfactoryButton) {
    this.rootView = rootView;
    this.addImageBtn = addImageBtn;
    this.imagesHorizView = imagesHorizView;
    this.questionTitle = questionTitle;
    this.rcvComment = rcvComment;
    this.saveIssueButton = saveIssueButton;
    this.selectedOption = selectedOption;
    this.unSatisfactoryButton = unSatisfactoryButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIssueReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates unattached so parent can still supply layout parameters; attachToParent true then
   * requires a non-null parent for addView.
   */
  @NonNull
  public static ActivityIssueReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_issue_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIssueReportBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so a missing view can be reported by its resource name.
    int id;
    // Only the five required lookups assign id, so a failure always names one of them and never an
    // optional view.
    missingId: {
      id = R.id.addImageBtn;
      MaterialButton addImageBtn = ViewBindings.findChildViewById(rootView, id);
      if (addImageBtn == null) {
        break missingId;
      }

      id = R.id.imagesHorizView;
      LinearLayout imagesHorizView = ViewBindings.findChildViewById(rootView, id);
      if (imagesHorizView == null) {
        break missingId;
      }

      id = R.id.questionTitle;
      TextView questionTitle = ViewBindings.findChildViewById(rootView, id);
      if (questionTitle == null) {
        break missingId;
      }

      id = R.id.rcvComment;
      RecyclerView rcvComment = ViewBindings.findChildViewById(rootView, id);
      if (rcvComment == null) {
        break missingId;
      }

      id = R.id.saveIssueButton;
      MaterialButton saveIssueButton = ViewBindings.findChildViewById(rootView, id);
      if (saveIssueButton == null) {
        break missingId;
      }

      // These two views are optional in the layout and may be null.
      TextView selectedOption = ViewBindings.findChildViewById(rootView, R.id.selectedOption);

      // The id is passed directly without updating id, so a missing optional view never reaches
      // the error path.
      TextView unSatisfactoryButton = ViewBindings.findChildViewById(rootView,
          R.id.unSatisfactoryButton);

      return new ActivityIssueReportBinding((ConstraintLayout) rootView, addImageBtn,
          imagesHorizView, questionTitle, rcvComment, saveIssueButton, selectedOption,
          unSatisfactoryButton);
    }
    // Turns the failed id into its entry name, for example saveIssueButton when that was the view
    // not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
