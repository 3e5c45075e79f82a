/*
 * Holds typed references to one device card from item_student_device_card, the same layout
 * StudentDeviceAdapter inflates, whose holder finds these IDs with findViewById instead. The root
 * is a CardView; bind looks up the checkbox, two status images and five text views in turn and
 * throws a NullPointerException naming the first ID that is absent.
 */
package com.edu.ustc.iai.pg_data_sync.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.edu.ustc.iai.pg_data_sync.R;

public final class ItemStudentDeviceCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Same object as rootView, kept as a named field for the card.
   */
  @NonNull
  public final CardView card;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final ImageView connectStatus;

  @NonNull
  public final TextView dataCntSynced;

  @NonNull
  public final TextView dataCntUnsync;

  @NonNull
  public final TextView deviceMac;

  @NonNull
  public final TextView deviceNum;

  @NonNull
  public final TextView syncProgress;

  @NonNull
  public final ImageView syncStatus;

  private ItemStudentDeviceCardBinding(@NonNull CardView rootView, @NonNull CardView card,
      @NonNull CheckBox checkBox, @NonNull ImageView connectStatus,
      @NonNull TextView dataCntSynced, @NonNull TextView dataCntUnsync, @NonNull TextView deviceMac,
      @NonNull TextView deviceNum, @NonNull TextView syncProgress, @NonNull ImageView syncStatus) {
    this.rootView = rootView;
    this.card = card;
    this.checkBox = checkBox;
    this.connectStatus = connectStatus;
    this.dataCntSynced = dataCntSynced;
    this.dataCntUnsync = dataCntUnsync;
    this.deviceMac = deviceMac;
    this.deviceNum = deviceNum;
    this.syncProgress = syncProgress;
    this.syncStatus = syncStatus;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStudentDeviceCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so no parent layout params are applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStudentDeviceCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null for the addView that follows.
    View root = inflater.inflate(R.layout.item_student_device_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStudentDeviceCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Taken from the root itself with no ID lookup, so it cannot be missing; a root that is not
      // a CardView throws ClassCastException here, before any child is checked.
      CardView card = (CardView) rootView;

      // id is updated before each lookup so a break leaves it on the ID that failed.
      id = R.id.check_box;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.connect_status;
      ImageView connectStatus = ViewBindings.findChildViewById(rootView, id);
      if (connectStatus == null) {
        break missingId;
      }

      id = R.id.data_cnt_synced;
      TextView dataCntSynced = ViewBindings.findChildViewById(rootView, id);
      if (dataCntSynced == null) {
        break missingId;
      }

      id = R.id.data_cnt_unsync;
      TextView dataCntUnsync = ViewBindings.findChildViewById(rootView, id);
      if (dataCntUnsync == null) {
        break missingId;
      }

      id = R.id.device_mac;
      TextView deviceMac = ViewBindings.findChildViewById(rootView, id);
      if (deviceMac == null) {
        break missingId;
      }

      id = R.id.device_num;
      TextView deviceNum = ViewBindings.findChildViewById(rootView, id);
      if (deviceNum == null) {
        break missingId;
      }

      id = R.id.sync_progress;
      // The progress text and the two count texts are TextViews; a view of another type under
      // these IDs fails on assignment with ClassCastException.
      TextView syncProgress = ViewBindings.findChildViewById(rootView, id);
      if (syncProgress == null) {
        break missingId;
      }

      id = R.id.sync_status;
      ImageView syncStatus = ViewBindings.findChildViewById(rootView, id);
      if (syncStatus == null) {
        break missingId;
      }

      // rootView and card are passed the same object.
      return new ItemStudentDeviceCardBinding((CardView) rootView, card, checkBox, connectStatus,
          dataCntSynced, dataCntUnsync, deviceMac, deviceNum, syncProgress, syncStatus);
    }
    // Converts the failing numeric ID to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
