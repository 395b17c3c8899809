/*
 * Wires IWBFragment's twelve @BindView fields to the views of its inflated layout and clears them
 * again on unbind. The constructor looks each view up by id under source and casts it to the
 * field's type. The quoted field name labels the error raised when a required view is missing.
 * Because every lookup is required, both layouts that IWBFragment.onCreateView can inflate must
 * contain all twelve ids.
 */
package com.alretia.intexsofttahograf.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alretia.intexsofttahograf.R;
import com.alretia.intexsofttahograf.util.view.AutoResizeTextView;

public class IWBFragment_ViewBinding implements Unbinder {
  private IWBFragment target;

  public IWBFragment_ViewBinding(IWBFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails on a missing id or on a view of another class, rather than
    // leaving the field null.
    target.buttonIWB = Utils.findRequiredViewAsType(source, R.id.iwb_button, "field 'buttonIWB'", ImageButton.class);
    target.trafficBanButton = Utils.findRequiredViewAsType(source, R.id.wb_traffic_ban, "field 'trafficBanButton'", AutoResizeTextView.class);
    target.textTotalTime = Utils.findRequiredViewAsType(source, R.id.total_time_text, "field 'textTotalTime'", TextView.class);
    target.textEndTime144 = Utils.findRequiredViewAsType(source, R.id.textview_fragment_iwb_end_time144, "field 'textEndTime144'", TextView.class);
    target.layout144 = Utils.findRequiredViewAsType(source, R.id.iwb_layout_144, "field 'layout144'", ConstraintLayout.class);
    target.progress144 = Utils.findRequiredViewAsType(source, R.id.iwb_progressbar144, "field 'progress144'", ProgressBar.class);
    target.layoutReminder = Utils.findRequiredViewAsType(source, R.id.iwb_layout_reminder, "field 'layoutReminder'", ConstraintLayout.class);
    target.buttonReminder = Utils.findRequiredViewAsType(source, R.id.iwb_button_reminder, "field 'buttonReminder'", Button.class);
    target.layoutWarning = Utils.findRequiredViewAsType(source, R.id.iwb_layout_warning, "field 'layoutWarning'", ConstraintLayout.class);
    target.imageViewWarning = Utils.findRequiredViewAsType(source, R.id.iwb_image_warning, "field 'imageViewWarning'", ImageView.class);
    target.layoutAlert = Utils.findRequiredViewAsType(source, R.id.iwb_layout_alert, "field 'layoutAlert'", ConstraintLayout.class);
    target.buttonAlert = Utils.findRequiredViewAsType(source, R.id.iwb_button_alert, "field 'buttonAlert'", Button.class);
  }

  @Override
  public void unbind() {
    IWBFragment target = this.target;
    // A second unbind throws because the target has already been released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the fragment's references to the old view tree, so these views must
    // not be used after unbind.
    target.buttonIWB = null;
    target.trafficBanButton = null;
    target.textTotalTime = null;
    target.textEndTime144 = null;
    target.layout144 = null;
    target.progress144 = null;
    target.layoutReminder = null;
    target.buttonReminder = null;
    target.layoutWarning = null;
    target.imageViewWarning = null;
    target.layoutAlert = null;
    target.buttonAlert = null;
  }
}
