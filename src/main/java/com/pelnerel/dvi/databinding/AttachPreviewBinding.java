/*
 * Binds the attach_preview layout, a ScrollView root with cancel and delete buttons, a preview
 * image and a title. inflate builds the tree and passes the root to bind. bind finds the four
 * children in order and builds the binding only when all are present. Otherwise it throws with the
 * name of the first missing ID.
 */
package com.pelnerel.dvi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.pelnerel.dvi.R;

/**
 * Root is a ScrollView, so getRoot hands back the scrolling container rather than its content.
 */
public final class AttachPreviewBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton cancelButton;

  @NonNull
  public final MaterialButton deleteButton;

  @NonNull
  public final AppCompatImageView previewImage;

  @NonNull
  public final TextView title;

  /**
   * Receives views already found and checked by bind; it only stores them.
   */
  private AttachPreviewBinding(@NonNull ScrollView rootView, @NonNull MaterialButton cancelButton,
      @NonNull MaterialButton deleteButton, @NonNull AppCompatImageView previewImage,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.deleteButton = deleteButton;
    this.previewImage = previewImage;
    this.title = title;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true the root is added to parent only after inflation, and parent must
   * then be non-null.
   */
  @NonNull
  public static AttachPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.attach_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookup order is cancelButton, deleteButton, previewImage, title; for instance, if only
   * previewImage and title are missing, previewImage is the one reported.
   */
  @NonNull
  public static AttachPreviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cancelButton;
      MaterialButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.deleteButton;
      MaterialButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      // Assigned as AppCompatImageView, so a view with this ID of an incompatible class throws
      // ClassCastException at the assignment.
      id = R.id.previewImage;
      AppCompatImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // A root that is not a ScrollView fails at this cast, after all four lookups have succeeded.
      return new AttachPreviewBinding((ScrollView) rootView, cancelButton, deleteButton,
          previewImage, title);
    }
    // Reached only through a break, with id holding the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
