/*
 * Wraps the inflated about-dialog layout so its close button and three text views can be reached
 * as typed fields without repeated lookups. Callers either inflate the layout through one of the
 * inflate methods, which both end in bind, or pass an already inflated view straight to bind. bind
 * resolves every required child in a fixed order and throws on the first one it cannot find, so a
 * returned instance holds four non-null views.
 */
package com.pelnerel.dvi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.pelnerel.dvi.R;

public final class AboutDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton buttonClose;

  @NonNull
  public final TextView textViewAppVersion;

  @NonNull
  public final TextView textViewCopyright;

  @NonNull
  public final TextView textViewDbVersion;

  private AboutDialogBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton buttonClose,
      @NonNull TextView textViewAppVersion, @NonNull TextView textViewCopyright,
      @NonNull TextView textViewDbVersion) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.textViewAppVersion = textViewAppVersion;
    this.textViewCopyright = textViewCopyright;
    this.textViewDbVersion = textViewDbVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated unattached even when attachToParent is true, so parent can still supply
   * layout parameters before addView attaches it. attachToParent true therefore requires a
   * non-null parent.
   */
  @NonNull
  public static AboutDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.about_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutDialogBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so a missing view can be reported by its resource name.
    int id;
    // The labeled block lets any failed lookup jump straight to the error report below. Reaching
    // the return means all four views were found.
    missingId: {
      id = R.id.buttonClose;
      MaterialButton buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.textViewAppVersion;
      TextView textViewAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (textViewAppVersion == null) {
        break missingId;
      }

      id = R.id.textViewCopyright;
      TextView textViewCopyright = ViewBindings.findChildViewById(rootView, id);
      if (textViewCopyright == null) {
        break missingId;
      }

      id = R.id.textViewDbVersion;
      TextView textViewDbVersion = ViewBindings.findChildViewById(rootView, id);
      if (textViewDbVersion == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a LinearLayout; any other root type fails here
      // with ClassCastException.
      return new AboutDialogBinding((LinearLayout) rootView, buttonClose, textViewAppVersion,
          textViewCopyright, textViewDbVersion);
    }
    // id still holds the lookup that failed, so the message names exactly that view as
    // package:id/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
