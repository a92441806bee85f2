/*
 * Inflates item_comment_section and holds its RelativeLayout root with three input views: two
 * editable text fields and a TextInputLayout. inflate delegates to bind, which finds each child by
 * id. If a child is absent, bind throws and names it rather than returning a partly filled
 * binding.
 */
package com.pelnerel.dvi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pelnerel.dvi.R;

public final class ItemCommentSectionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextInputEditText etComment;

  @NonNull
  public final EditText newComment;

  @NonNull
  public final TextInputLayout txtComment;

  private ItemCommentSectionBinding(@NonNull RelativeLayout rootView,
      @NonNull TextInputEditText etComment, @NonNull EditText newComment,
      @NonNull TextInputLayout txtComment) {
    this.rootView = rootView;
    this.etComment = etComment;
    this.newComment = newComment;
    this.txtComment = txtComment;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the root comes back unattached and without a parent.
   */
  @NonNull
  public static ItemCommentSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCommentSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the inflated root rather than parent; when attachToParent is set,
    // addView attaches it afterwards, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.item_comment_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCommentSectionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Checks run in the order etComment, newComment, txtComment, and id always holds the one being
    // looked up, so the exception below reports the first missing view.
    missingId: {
      id = R.id.etComment;
      TextInputEditText etComment = ViewBindings.findChildViewById(rootView, id);
      if (etComment == null) {
        break missingId;
      }

      id = R.id.newComment;
      EditText newComment = ViewBindings.findChildViewById(rootView, id);
      if (newComment == null) {
        break missingId;
      }

      id = R.id.txtComment;
      TextInputLayout txtComment = ViewBindings.findChildViewById(rootView, id);
      if (txtComment == null) {
        break missingId;
      }

      // This cast fails with ClassCastException if the root is not a RelativeLayout.
      return new ItemCommentSectionBinding((RelativeLayout) rootView, etComment, newComment,
          txtComment);
    }
    // The id is turned into its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
