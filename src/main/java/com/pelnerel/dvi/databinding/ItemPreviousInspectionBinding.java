/*
 * Holds typed references to the seven child views of the item_previous_inspection layout plus its
 * CardView root. A caller gets an instance from inflate, which builds the tree from the layout
 * resource, or from bind when the view already exists. Both paths end in bind, which finds each
 * child in a fixed order and fails on the first one it cannot find.
 */
package com.pelnerel.dvi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelnerel.dvi.R;

public final class ItemPreviousInspectionBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it as a CardView rather than a
   * plain View.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView imageIssueType;

  @NonNull
  public final TextView issueCategory;

  @NonNull
  public final TextView issueComment;

  @NonNull
  public final TextView issueCommentDesc;

  @NonNull
  public final TextView issueReportDes;

  @NonNull
  public final LinearLayoutCompat rlMainView;

  @NonNull
  public final TextView tvVsto;

  private ItemPreviousInspectionBinding(@NonNull CardView rootView,
      @NonNull ImageView imageIssueType, @NonNull TextView issueCategory,
      @NonNull TextView issueComment, @NonNull TextView issueCommentDesc,
      @NonNull TextView issueReportDes, @NonNull LinearLayoutCompat rlMainView,
      @NonNull TextView tvVsto) {
    this.rootView = rootView;
    this.imageIssueType = imageIssueType;
    this.issueCategory = issueCategory;
    this.issueComment = issueComment;
    this.issueCommentDesc = issueCommentDesc;
    this.issueReportDes = issueReportDes;
    this.rlMainView = rlMainView;
    this.tvVsto = tvVsto;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPreviousInspectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPreviousInspectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so the returned View is the layout root that bind needs; the
    // parent, when given, still supplies the layout params.
    View root = inflater.inflate(R.layout.item_previous_inspection, parent, false);
    // When asked to attach, the root is added to parent as its last child after inflation.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPreviousInspectionBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Lookups run in field order, so if issueComment and tv_vsto are both missing, the exception
    // names issueComment.
    missingId: {
      id = R.id.image_issueType;
      ImageView imageIssueType = ViewBindings.findChildViewById(rootView, id);
      if (imageIssueType == null) {
        break missingId;
      }

      id = R.id.issueCategory;
      TextView issueCategory = ViewBindings.findChildViewById(rootView, id);
      if (issueCategory == null) {
        break missingId;
      }

      id = R.id.issueComment;
      TextView issueComment = ViewBindings.findChildViewById(rootView, id);
      if (issueComment == null) {
        break missingId;
      }

      id = R.id.issueCommentDesc;
      TextView issueCommentDesc = ViewBindings.findChildViewById(rootView, id);
      if (issueCommentDesc == null) {
        break missingId;
      }

      id = R.id.issueReportDes;
      TextView issueReportDes = ViewBindings.findChildViewById(rootView, id);
      if (issueReportDes == null) {
        break missingId;
      }

      id = R.id.rlMainView;
      LinearLayoutCompat rlMainView = ViewBindings.findChildViewById(rootView, id);
      if (rlMainView == null) {
        break missingId;
      }

      id = R.id.tv_vsto;
      TextView tvVsto = ViewBindings.findChildViewById(rootView, id);
      if (tvVsto == null) {
        break missingId;
      }

      // Only reached when all seven lookups returned non-null; the root cast throws
      // ClassCastException if the layout's root is not a CardView.
      return new ItemPreviousInspectionBinding((CardView) rootView, imageIssueType, issueCategory,
          issueComment, issueCommentDesc, issueReportDes, rlMainView, tvVsto);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
