/*
 * Binds the assessment_submit_notification layout, a RelativeLayout root with an image, a progress
 * bar and two text views. inflate builds the tree and passes the root to bind. bind checks image,
 * progress, text and title in order and throws at the first missing one. The layout field is the
 * root itself, so getRoot and layout return the same object.
 */
package com.pelnerel.dvi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelnerel.dvi.R;

/**
 * Exposes the root both through getRoot and as the public layout field.
 */
public final class AssessmentSubmitNotificationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final RelativeLayout layout;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView title;

  private AssessmentSubmitNotificationBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView image, @NonNull RelativeLayout layout, @NonNull ProgressBar progress,
      @NonNull TextView text, @NonNull TextView title) {
    this.rootView = rootView;
    this.image = image;
    this.layout = layout;
    this.progress = progress;
    this.text = text;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssessmentSubmitNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssessmentSubmitNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.assessment_submit_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root cast for layout sits between the image lookup and the progress lookup, so a missing
   * image is reported before a wrong root type surfaces as ClassCastException.
   */
  @NonNull
  public static AssessmentSubmitNotificationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The first ID checked; when every child is missing, this is the one named.
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // Not looked up by ID and needs no null check, since it is the view passed in.
      RelativeLayout layout = (RelativeLayout) rootView;

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // text and title share the TextView type, so only their IDs tell them apart.
      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // rootView and layout receive the same cast root.
      return new AssessmentSubmitNotificationBinding((RelativeLayout) rootView, image, layout,
          progress, text, title);
    }
    // Names the ID whose lookup failed, e.g. progress when only the progress bar is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
