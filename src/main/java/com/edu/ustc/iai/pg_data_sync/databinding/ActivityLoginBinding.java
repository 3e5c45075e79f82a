/*
 * Holds typed references to the views of the login screen layout: a LinearLayout root, a confirm
 * button and username and password fields. Both inflate overloads build the view tree and hand it
 * to bind, which looks up each child by ID and throws a NullPointerException naming the first ID
 * it cannot find.
 */
package com.edu.ustc.iai.pg_data_sync.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.edu.ustc.iai.pg_data_sync.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button loginButtonConfirm;

  @NonNull
  public final EditText textviewPassword;

  @NonNull
  public final EditText textviewUsername;

  private ActivityLoginBinding(@NonNull LinearLayout rootView,
      @NonNull Button loginButtonConfirm, @NonNull EditText textviewPassword,
      @NonNull EditText textviewUsername) {
    this.rootView = rootView;
    this.loginButtonConfirm = loginButtonConfirm;
    this.textviewPassword = textviewPassword;
    this.textviewUsername = textviewUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and addView is called afterwards; with
    // attachToParent true the parent must be non-null.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // id is set before each lookup, so after a break it still holds the ID that was missing,
      // which the message below reports.
      id = R.id.login_button_confirm;
      Button loginButtonConfirm = ViewBindings.findChildViewById(rootView, id);
      if (loginButtonConfirm == null) {
        break missingId;
      }

      id = R.id.textview_password;
      EditText textviewPassword = ViewBindings.findChildViewById(rootView, id);
      if (textviewPassword == null) {
        break missingId;
      }

      id = R.id.textview_username;
      EditText textviewUsername = ViewBindings.findChildViewById(rootView, id);
      if (textviewUsername == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout, or this cast throws ClassCastException.
      return new ActivityLoginBinding((LinearLayout) rootView, loginButtonConfirm,
          textviewPassword, textviewUsername);
    }
    // getResourceName turns the numeric ID into its readable resource name for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
