/*
 * Inflates item_inspection_details and binds its CardView root to a text view, a LinearLayout and
 * two MaterialButtons. Both inflate forms end in bind. bind finds the four children by id and, if
 * any is missing, throws a NullPointerException naming that view instead of building a binding.
 */
package com.pelnerel.dvi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.pelnerel.dvi.R;

public final class ItemInspectionDetailsBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView issueCategory;

  /**
   * Filled from the id lyt_card; the field name drops the underscore and capitalizes the next
   * letter.
   */
  @NonNull
  public final LinearLayout lytCard;

  @NonNull
  public final MaterialButton satisfactoryButton;

  @NonNull
  public final MaterialButton unSatisfactoryButton;

  private ItemInspectionDetailsBinding(@NonNull CardView rootView,
      @NonNull TextView issueCategory, @NonNull LinearLayout lytCard,
      @NonNull MaterialButton satisfactoryButton, @NonNull MaterialButton unSatisfactoryButton) {
    this.rootView = rootView;
    this.issueCategory = issueCategory;
    this.lytCard = lytCard;
    this.satisfactoryButton = satisfactoryButton;
    this.unSatisfactoryButton = unSatisfactoryButton;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInspectionDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attachment, so the caller places the returned card itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInspectionDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated card is returned, not parent; with attachToParent true, addView needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_inspection_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInspectionDetailsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id first, so the first failure decides the message. Example: if
    // issueCategory is found but lyt_card is not, the block exits at the second check, and the
    // message carries the resource name of R.id.lyt_card.
    missingId: {
      id = R.id.issueCategory;
      TextView issueCategory = ViewBindings.findChildViewById(rootView, id);
      if (issueCategory == null) {
        break missingId;
      }

      id = R.id.lyt_card;
      LinearLayout lytCard = ViewBindings.findChildViewById(rootView, id);
      if (lytCard == null) {
        break missingId;
      }

      id = R.id.satisfactoryButton;
      MaterialButton satisfactoryButton = ViewBindings.findChildViewById(rootView, id);
      if (satisfactoryButton == null) {
        break missingId;
      }

      id = R.id.unSatisfactoryButton;
      MaterialButton unSatisfactoryButton = ViewBindings.findChildViewById(rootView, id);
      if (unSatisfactoryButton == null) {
        break missingId;
      }

      // A root that is not a CardView makes this cast throw ClassCastException.
      return new ItemInspectionDetailsBinding((CardView) rootView, issueCategory, lytCard,
          satisfactoryButton, unSatisfactoryButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
