/*
 * Binds the add_comment_dialog layout, a ConstraintLayout root with two buttons, a text input
 * layout, its edit text and a title view. inflate builds the tree, optionally adds it to a parent,
 * and always hands the root to bind. bind checks the five children in a fixed order; the first
 * missing one ends the search and is named in the thrown exception. An instance exists only when
 * all five were found.
 */
package com.pelnerel.dvi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pelnerel.dvi.R;

/**
 * Fields give direct typed access to the dialog's controls; nothing here sets text or listeners,
 * which is left to the caller.
 */
public final class AddCommentDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnSaveComment;

  @NonNull
  public final TextInputLayout commentsLayout;

  @NonNull
  public final TextInputEditText textComment;

  @NonNull
  public final AppCompatTextView tvSearchTitle;

  /**
   * Stores views that bind has already checked; it performs no checks of its own.
   */
  private AddCommentDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnSaveComment,
      @NonNull TextInputLayout commentsLayout, @NonNull TextInputEditText textComment,
      @NonNull AppCompatTextView tvSearchTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSaveComment = btnSaveComment;
    this.commentsLayout = commentsLayout;
    this.textComment = textComment;
    this.tvSearchTitle = tvSearchTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddCommentDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The returned binding's root is the inflated view itself, whether or not it was added to
   * parent.
   */
  @NonNull
  public static AddCommentDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching lets the root take layout parameters fitted to parent.
    View root = inflater.inflate(R.layout.add_comment_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks btnCancel, btnSaveComment, commentsLayout, text_Comment and tvSearchTitle in that
   * order; if both buttons are missing, only btnCancel is reported.
   */
  @NonNull
  public static AddCommentDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnCancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnSaveComment;
      MaterialButton btnSaveComment = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveComment == null) {
        break missingId;
      }

      id = R.id.commentsLayout;
      TextInputLayout commentsLayout = ViewBindings.findChildViewById(rootView, id);
      if (commentsLayout == null) {
        break missingId;
      }

      // Resource entry text_Comment maps to the field textComment, the underscore being dropped.
      id = R.id.text_Comment;
      TextInputEditText textComment = ViewBindings.findChildViewById(rootView, id);
      if (textComment == null) {
        break missingId;
      }

      // The lookup result is cast to AppCompatTextView on assignment, so a view with this ID of an
      // incompatible class throws ClassCastException rather than reaching the null check.
      id = R.id.tvSearchTitle;
      AppCompatTextView tvSearchTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchTitle == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails at this cast, after all five lookups.
      return new AddCommentDialogBinding((ConstraintLayout) rootView, btnCancel, btnSaveComment,
          commentsLayout, textComment, tvSearchTitle);
    }
    // Converts the remembered ID to its resource name so the message names the missing view rather
    // than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
