/*
 * Holds typed references to the home screen's views: the select-all and gateway checkboxes, the
 * sync and upload buttons, a spinner, the student device RecyclerView, the teacher name text and a
 * toolbar with its title text. Both inflate overloads build the tree from fragment_home and pass
 * it to bind, which checks the nine child IDs one after another in a fixed order. The first ID not
 * found ends the search and is reported in a NullPointerException, so later IDs are never checked
 * in that case.
 */
package com.edu.ustc.iai.pg_data_sync.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.edu.ustc.iai.pg_data_sync.R;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox allCheckBox;

  @NonNull
  public final Button buttonSyncAuto;

  @NonNull
  public final Button buttonUpload;

  @NonNull
  public final CheckBox gatewayCheck;

  /**
   * The view under this ID has to be an AppCompatSpinner or a subclass; the lookup result is cast
   * on assignment.
   */
  @NonNull
  public final AppCompatSpinner spinner;

  /**
   * The RecyclerView is exposed bare; no adapter or layout manager is set here.
   */
  @NonNull
  public final RecyclerView studentDeviceRecycler;

  @NonNull
  public final TextView teacherName;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarText;

  private FragmentHomeBinding(@NonNull LinearLayout rootView, @NonNull CheckBox allCheckBox,
      @NonNull Button buttonSyncAuto, @NonNull Button buttonUpload, @NonNull CheckBox gatewayCheck,
      @NonNull AppCompatSpinner spinner, @NonNull RecyclerView studentDeviceRecycler,
      @NonNull TextView teacherName, @NonNull Toolbar toolbar, @NonNull TextView toolbarText) {
    this.rootView = rootView;
    this.allCheckBox = allCheckBox;
    this.buttonSyncAuto = buttonSyncAuto;
    this.buttonUpload = buttonUpload;
    this.gatewayCheck = gatewayCheck;
    this.spinner = spinner;
    this.studentDeviceRecycler = studentDeviceRecycler;
    this.teacherName = teacherName;
    this.toolbar = toolbar;
    this.toolbarText = toolbarText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView afterwards, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Each step sets id before the lookup so a break leaves id on the view that was missing.
      id = R.id.all_check_box;
      CheckBox allCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (allCheckBox == null) {
        break missingId;
      }

      id = R.id.button_sync_auto;
      Button buttonSyncAuto = ViewBindings.findChildViewById(rootView, id);
      if (buttonSyncAuto == null) {
        break missingId;
      }

      id = R.id.button_upload;
      Button buttonUpload = ViewBindings.findChildViewById(rootView, id);
      if (buttonUpload == null) {
        break missingId;
      }

      id = R.id.gateway_check;
      CheckBox gatewayCheck = ViewBindings.findChildViewById(rootView, id);
      if (gatewayCheck == null) {
        break missingId;
      }

      id = R.id.spinner;
      AppCompatSpinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.student_device_recycler;
      // The lookup searches the root's descendants, not only its direct children.
      RecyclerView studentDeviceRecycler = ViewBindings.findChildViewById(rootView, id);
      if (studentDeviceRecycler == null) {
        break missingId;
      }

      id = R.id.teacher_name;
      TextView teacherName = ViewBindings.findChildViewById(rootView, id);
      if (teacherName == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_text;
      TextView toolbarText = ViewBindings.findChildViewById(rootView, id);
      if (toolbarText == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new FragmentHomeBinding((LinearLayout) rootView, allCheckBox, buttonSyncAuto,
          buttonUpload, gatewayCheck, spinner, studentDeviceRecycler, teacherName, toolbar,
          toolbarText);
    }
    // getResourceName gives the readable resource name of the missing ID for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
