/*
 * Gives typed access to the inspection screen layout: two fragment containers, a pair of frames
 * for loaded and loading pages, a progress bar and a toolbar. The inflate overloads inflate the
 * layout and hand its root to bind, which checks each required child in turn and throws, naming
 * the first one that is absent. layoutRoot is not a separate child but the root view itself, so it
 * and getRoot return the same object.
 */
package com.pelnerel.dvi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelnerel.dvi.R;

public final class ActivityInspectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FragmentContainerView fragmentAssessmentItems;

  @NonNull
  public final FragmentContainerView fragmentAssessmentPages;

  @NonNull
  public final FrameLayout frameLayoutPagesLoaded;

  @NonNull
  public final FrameLayout frameLayoutPagesLoading;

  /**
   * Same LinearLayout instance as rootView, exposed under the layout's own id name.
   */
  @NonNull
  public final LinearLayout layoutRoot;

  @NonNull
  public final ProgressBar progressBar1;

  @NonNull
  public final Toolbar toolbar;

  private ActivityInspectionBinding(@NonNull LinearLayout rootView,
      @NonNull FragmentContainerView fragmentAssessmentItems,
      @NonNull FragmentContainerView fragmentAssessmentPages,
      @NonNull FrameLayout frameLayoutPagesLoaded, @NonNull FrameLayout frameLayoutPagesLoading,
      @NonNull LinearLayout layoutRoot, @NonNull ProgressBar progressBar1,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.fragmentAssessmentItems = fragmentAssessmentItems;
    this.fragmentAssessmentPages = fragmentAssessmentPages;
    this.frameLayoutPagesLoaded = frameLayoutPagesLoaded;
    this.frameLayoutPagesLoading = frameLayoutPagesLoading;
    this.layoutRoot = layoutRoot;
    this.progressBar1 = progressBar1;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInspectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so parent can still contribute layout parameters, then attaches by
   * hand only when asked. attachToParent true requires a non-null parent.
   */
  @NonNull
  public static ActivityInspectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_inspection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInspectionBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so a missing view can be reported by its resource name.
    int id;
    // Lookups run in field order. The first null breaks out of this block with id set to the
    // missing view's identifier, and construction is skipped entirely.
    missingId: {
      id = R.id.fragmentAssessmentItems;
      FragmentContainerView fragmentAssessmentItems = ViewBindings.findChildViewById(rootView, id);
      if (fragmentAssessmentItems == null) {
        break missingId;
      }

      id = R.id.fragmentAssessmentPages;
      FragmentContainerView fragmentAssessmentPages = ViewBindings.findChildViewById(rootView, id);
      if (fragmentAssessmentPages == null) {
        break missingId;
      }

      id = R.id.frameLayoutPagesLoaded;
      FrameLayout frameLayoutPagesLoaded = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutPagesLoaded == null) {
        break missingId;
      }

      id = R.id.frameLayoutPagesLoading;
      FrameLayout frameLayoutPagesLoading = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutPagesLoading == null) {
        break missingId;
      }

      // The root carries this id itself, so it is cast rather than looked up among its children.
      // id is not updated here because this step cannot produce null.
      LinearLayout layoutRoot = (LinearLayout) rootView;

      id = R.id.progressBar1;
      ProgressBar progressBar1 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar1 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityInspectionBinding((LinearLayout) rootView, fragmentAssessmentItems,
          fragmentAssessmentPages, frameLayoutPagesLoaded, frameLayoutPagesLoading, layoutRoot,
          progressBar1, toolbar);
    }
    // Resolves the numeric id to its resource name before throwing; for example, the entry is
    // toolbar when that was the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
