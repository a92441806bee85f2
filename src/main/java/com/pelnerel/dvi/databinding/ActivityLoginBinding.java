/*
 * Binds the activity_login layout to typed final fields so callers reach its views without their
 * own lookups. Instances come only from inflate or bind. inflate turns the layout into a view tree
 * and hands the root to bind. bind finds seventeen child views by ID and passes them, with the
 * root, to the private constructor. If any view is absent, bind throws instead of returning a
 * partly filled binding, so every field of an instance is non-null and fixed for its lifetime.
 */
package com.pelnerel.dvi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pelnerel.dvi.R;

/**
 * Holds only the root and the child views of one inflated tree and keeps no other state, so two
 * bind calls on the same root give two objects that point at the same views.
 */
public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; bind fills it by casting the view it is given to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText companyTextInputEditText;

  @NonNull
  public final TextInputLayout confirmPassLayout;

  @NonNull
  public final TextInputEditText confirmPassTextInputEditText;

  @NonNull
  public final TextInputLayout fNameLayout;

  @NonNull
  public final TextInputEditText firstNameTextInputEditText;

  @NonNull
  public final TextInputLayout lNameLayout;

  @NonNull
  public final TextInputEditText lastNameTextInputEditText;

  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final TextInputEditText passwordTextInputEditText;

  @NonNull
  public final LinearLayout setPassBtnLyt;

  @NonNull
  public final MaterialButton setpasswordButton;

  @NonNull
  public final MaterialButton skipButton;

  @NonNull
  public final TextInputLayout textInputLayout;

  @NonNull
  public final TextView tvTitleLogin;

  @NonNull
  public final TextInputLayout usernameLayout;

  @NonNull
  public final TextInputEditText usernameTextInputEditText;

  /**
   * Private so that instances are made only by bind, which has already rejected every null lookup
   * before calling it; the body just stores each view.
   */
  private ActivityLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText companyTextInputEditText,
      @NonNull TextInputLayout confirmPassLayout,
      @NonNull TextInputEditText confirmPassTextInputEditText,
      @NonNull TextInputLayout fNameLayout,
      @NonNull TextInputEditText firstNameTextInputEditText,
      @NonNull TextInputLayout lNameLayout,
      @NonNull TextInputEditText lastNameTextInputEditText,
      @NonNull MaterialButton loginButton, @NonNull TextInputLayout passwordLayout,
      @NonNull TextInputEditText passwordTextInputEditText,
      @NonNull LinearLayout setPassBtnLyt, @NonNull MaterialButton setpasswordButton,
      @NonNull MaterialButton skipButton, @NonNull TextInputLayout textInputLayout,
      @NonNull TextView tvTitleLogin, @NonNull TextInputLayout usernameLayout,
      @NonNull TextInputEditText usernameTextInputEditText) {
    this.rootView = rootView;
    this.companyTextInputEditText = companyTextInputEditText;
    this.confirmPassLayout = confirmPassLayout;
    this.confirmPassTextInputEditText = confirmPassTextInputEditText;
    this.fNameLayout = fNameLayout;
    this.firstNameTextInputEditText = firstNameTextInputEditText;
    this.lNameLayout = lNameLayout;
    this.lastNameTextInputEditText = lastNameTextInputEditText;
    this.loginButton = loginButton;
    this.passwordLayout = passwordLayout;
    this.passwordTextInputEditText = passwordTextInputEditText;
    this.setPassBtnLyt = setPassBtnLyt;
    this.setpasswordButton = setpasswordButton;
    this.skipButton = skipButton;
    this.textInputLayout = textInputLayout;
    this.tvTitleLogin = tvTitleLogin;
    this.usernameLayout = usernameLayout;
    this.usernameTextInputEditText = usernameTextInputEditText;
  }

  /**
   * Returns the same view bind received, typed as ConstraintLayout so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root gets no layout parameters from a container and is attached
   * nowhere; the caller decides where it goes.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must be non-null, because addView is called on it.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build the root's layout parameters
    // from parent while still returning the layout's own root rather than parent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // The root is added by hand only after inflation, so the view handed to bind is always the
    // layout root, whichever flag is given.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks the views up in a fixed order and stops at the first that is missing, so when several
   * are absent only the earliest in this order is reported.
   */
  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that, after a break, it still holds the ID whose
    // lookup just failed, for the error message below.
    int id;
    // Each break leaves this block and skips its return, landing on the throw below; the block
    // itself can only end by returning.
    missingId: {
      id = R.id.companyTextInputEditText;
      TextInputEditText companyTextInputEditText = ViewBindings.findChildViewById(rootView, id);
      // A null result means no view with this ID was found under rootView; the remaining lookups
      // are then skipped.
      if (companyTextInputEditText == null) {
        break missingId;
      }

      id = R.id.confirmPassLayout;
      TextInputLayout confirmPassLayout = ViewBindings.findChildViewById(rootView, id);
      if (confirmPassLayout == null) {
        break missingId;
      }

      id = R.id.confirmPassTextInputEditText;
      TextInputEditText confirmPassTextInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (confirmPassTextInputEditText == null) {
        break missingId;
      }

      id = R.id.fNameLayout;
      TextInputLayout fNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (fNameLayout == null) {
        break missingId;
      }

      id = R.id.firstNameTextInputEditText;
      TextInputEditText firstNameTextInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (firstNameTextInputEditText == null) {
        break missingId;
      }

      id = R.id.lNameLayout;
      TextInputLayout lNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (lNameLayout == null) {
        break missingId;
      }

      id = R.id.lastNameTextInputEditText;
      TextInputEditText lastNameTextInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (lastNameTextInputEditText == null) {
        break missingId;
      }

      id = R.id.loginButton;
      MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.passwordLayout;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.passwordTextInputEditText;
      TextInputEditText passwordTextInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (passwordTextInputEditText == null) {
        break missingId;
      }

      id = R.id.setPassBtnLyt;
      LinearLayout setPassBtnLyt = ViewBindings.findChildViewById(rootView, id);
      if (setPassBtnLyt == null) {
        break missingId;
      }

      id = R.id.setpasswordButton;
      MaterialButton setpasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (setpasswordButton == null) {
        break missingId;
      }

      id = R.id.skipButton;
      MaterialButton skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.textInputLayout;
      TextInputLayout textInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout == null) {
        break missingId;
      }

      id = R.id.tv_titleLogin;
      TextView tvTitleLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleLogin == null) {
        break missingId;
      }

      id = R.id.usernameLayout;
      TextInputLayout usernameLayout = ViewBindings.findChildViewById(rootView, id);
      if (usernameLayout == null) {
        break missingId;
      }

      id = R.id.usernameTextInputEditText;
      TextInputEditText usernameTextInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (usernameTextInputEditText == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; another root type ends in a
      // ClassCastException here, and only after all seventeen lookups have succeeded.
      return new ActivityLoginBinding((ConstraintLayout) rootView, companyTextInputEditText,
          confirmPassLayout, confirmPassTextInputEditText, fNameLayout,
          firstNameTextInputEditText, lNameLayout, lastNameTextInputEditText, loginButton,
          passwordLayout, passwordTextInputEditText, setPassBtnLyt, setpasswordButton,
          skipButton, textInputLayout, tvTitleLogin, usernameLayout,
          usernameTextInputEditText);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name, so a missing
    // confirmPassLayout, for example, is reported with the entry name confirmPassLayout rather
    // than as a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Every missing view gives the same exception type, and only the text differs, so callers
    // cannot tell which view failed except from the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
