/*
 * Inflates item_inspection_category_list and binds its LinearLayout root, an image, two text views
 * and rootCatView, which is the root itself. bind looks up the three real children by id and
 * throws on the first missing one, naming it, so every returned binding is complete.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelnerel.dvi.R;

public final class ItemInspectionCategoryListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivFlag;

  @NonNull
  public final TextView noMandatory;

  /**
   * Same view as rootView: bind casts the root twice rather than searching for it by id.
   */
  @NonNull
  public final LinearLayout rootCatView;

  @NonNull
  public final TextView tvCategoryName;

  private ItemInspectionCategoryListBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivFlag, @NonNull TextView noMandatory,
      @NonNull LinearLayout rootCatView, @NonNull TextView tvCategoryName) {
    this.rootView = rootView;
    this.ivFlag = ivFlag;
    this.noMandatory = noMandatory;
    this.rootCatView = rootCatView;
    this.tvCategoryName = tvCategoryName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInspectionCategoryListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInspectionCategoryListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the inflated root is returned; addView then attaches it when
    // asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_inspection_category_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInspectionCategoryListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Checks run in the order ivFlag, noMandatory, tvCategoryName, and id is set before each
    // lookup so the break carries the missing view's id.
    missingId: {
      id = R.id.ivFlag;
      ImageView ivFlag = ViewBindings.findChildViewById(rootView, id);
      if (ivFlag == null) {
        break missingId;
      }

      id = R.id.noMandatory;
      TextView noMandatory = ViewBindings.findChildViewById(rootView, id);
      if (noMandatory == null) {
        break missingId;
      }

      // No id is assigned because rootCatView is not looked up. This step can only fail with
      // ClassCastException, when the root is not a LinearLayout, and id keeps the noMandatory
      // value in the meantime.
      LinearLayout rootCatView = (LinearLayout) rootView;

      id = R.id.tvCategoryName;
      TextView tvCategoryName = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryName == null) {
        break missingId;
      }

      return new ItemInspectionCategoryListBinding((LinearLayout) rootView, ivFlag, noMandatory,
          rootCatView, tvCategoryName);
    }
    // The exception message names the missing view's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
