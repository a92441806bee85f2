/*
 * Inflates issues_row_item with a CardView root and binds seven child views to final public
 * fields: two images, four text views and a LinearLayout. Either inflate form delegates to bind.
 * bind resolves the children by id one after another and throws as soon as one is missing, so a
 * returned binding never has a null field.
 */
package com.pelnerel.dvi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelnerel.dvi.R;

public final class IssuesRowItemBinding implements ViewBinding {
  /**
   * CardView root returned by getRoot; the cast in bind fixes this type.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView forwardArrow;

  @NonNull
  public final TextView issueCategory;

  @NonNull
  public final TextView issueDate;

  @NonNull
  public final TextView issueDescription;

  @NonNull
  public final LinearLayout lyt1;

  @NonNull
  public final ImageView priorityIcon;

  /**
   * Filled from the id tv_vsto: the field drops the underscore and capitalizes the next letter, so
   * a search for the field name will not match the id.
   */
  @NonNull
  public final TextView tvVsto;

  private IssuesRowItemBinding(@NonNull CardView rootView, @NonNull ImageView forwardArrow,
      @NonNull TextView issueCategory, @NonNull TextView issueDate,
      @NonNull TextView issueDescription, @NonNull LinearLayout lyt1,
      @NonNull ImageView priorityIcon, @NonNull TextView tvVsto) {
    this.rootView = rootView;
    this.forwardArrow = forwardArrow;
    this.issueCategory = issueCategory;
    this.issueDate = issueDate;
    this.issueDescription = issueDescription;
    this.lyt1 = lyt1;
    this.priorityIcon = priorityIcon;
    this.tvVsto = tvVsto;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, leaving it to the caller to attach the returned row.
   */
  @NonNull
  public static IssuesRowItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IssuesRowItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only for layout params, and attaching happens through addView, so
    // the return value is the row root. attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.issues_row_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IssuesRowItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Seven checks run in declaration order, and id is written before each so the exit path below
    // can name the first missing child. If forwardArrow through lyt1 are found but priorityIcon is
    // not, the block ends at the sixth check with id equal to R.id.priorityIcon, and tv_vsto is
    // never looked up.
    missingId: {
      id = R.id.forwardArrow;
      ImageView forwardArrow = ViewBindings.findChildViewById(rootView, id);
      if (forwardArrow == null) {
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

      id = R.id.lyt1;
      LinearLayout lyt1 = ViewBindings.findChildViewById(rootView, id);
      if (lyt1 == null) {
        break missingId;
      }

      id = R.id.priorityIcon;
      ImageView priorityIcon = ViewBindings.findChildViewById(rootView, id);
      if (priorityIcon == null) {
        break missingId;
      }

      id = R.id.tv_vsto;
      TextView tvVsto = ViewBindings.findChildViewById(rootView, id);
      if (tvVsto == null) {
        break missingId;
      }

      // The root is cast to CardView here; any other root class throws ClassCastException instead
      // of the NullPointerException used for missing children.
      return new IssuesRowItemBinding((CardView) rootView, forwardArrow, issueCategory, issueDate,
          issueDescription, lyt1, priorityIcon, tvVsto);
    }
    // getResourceName maps the id to its name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
