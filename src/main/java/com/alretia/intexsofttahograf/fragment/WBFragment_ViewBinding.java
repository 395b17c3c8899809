/*
 * Binds the views of a WBFragment from an inflated layout and later releases them. The constructor
 * looks up each required view by id, checks its type and assigns it to the fragment's
 * package-visible fields. unbind() clears those fields again and refuses a second call, so bind
 * and unbind must pair one to one.
 */
package com.alretia.intexsofttahograf.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alretia.intexsofttahograf.R;

public class WBFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; it is set to null by unbind(), and that null doubles as the marker that
   * the bindings were already cleared.
   */
  private WBFragment target;

  /**
   * Each lookup goes through findRequiredViewAsType, which fails with an exception quoting the
   * given field description if the id is absent from source or the view has a different type. A
   * layout missing any one of these ids cannot be bound.
   */
  public WBFragment_ViewBinding(WBFragment target, View source) {
    this.target = target;

    target.buttonWB = Utils.findRequiredViewAsType(source, R.id.wb_button, "field 'buttonWB'", ImageButton.class);
    target.layout24 = Utils.findRequiredViewAsType(source, R.id.wb_layout_24, "field 'layout24'", ConstraintLayout.class);
    target.text24 = Utils.findRequiredViewAsType(source, R.id.wb_text24, "field 'text24'", TextView.class);
    target.textTotalTime = Utils.findRequiredViewAsType(source, R.id.total_time_text, "field 'textTotalTime'", TextView.class);
    target.textEndTime24 = Utils.findRequiredViewAsType(source, R.id.textview_fragment_wb_end_time24, "field 'textEndTime24'", TextView.class);
    target.progress24 = Utils.findRequiredViewAsType(source, R.id.wb_progressbar24, "field 'progress24'", ProgressBar.class);
    target.button24 = Utils.findRequiredViewAsType(source, R.id.wb_button24, "field 'button24'", TextView.class);
    target.layout45 = Utils.findRequiredViewAsType(source, R.id.wb_layout_45, "field 'layout45'", ConstraintLayout.class);
    target.text45 = Utils.findRequiredViewAsType(source, R.id.wb_text45, "field 'text45'", TextView.class);
    target.textTotalTime45 = Utils.findRequiredViewAsType(source, R.id.total_time_text45, "field 'textTotalTime45'", TextView.class);
    target.textEndTime45 = Utils.findRequiredViewAsType(source, R.id.textview_fragment_wb_end_time45, "field 'textEndTime45'", TextView.class);
    target.progress45 = Utils.findRequiredViewAsType(source, R.id.wb_progressbar45, "field 'progress45'", ProgressBar.class);
    target.button45 = Utils.findRequiredViewAsType(source, R.id.wb_button45, "field 'button45'", TextView.class);
    target.layoutReminder = Utils.findRequiredViewAsType(source, R.id.wb_layout_reminder, "field 'layoutReminder'", ConstraintLayout.class);
    target.buttonReminder = Utils.findRequiredViewAsType(source, R.id.wb_button_reminder, "field 'buttonReminder'", Button.class);
    target.layoutAlert = Utils.findRequiredViewAsType(source, R.id.wb_layout_alert, "field 'layoutAlert'", ConstraintLayout.class);
    target.buttonAlert = Utils.findRequiredViewAsType(source, R.id.wb_button_alert, "field 'buttonAlert'", Button.class);
  }

  @Override
  public void unbind() {
    WBFragment target = this.target;
    // A second unbind() call finds target already null and throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is nulled here, so the fragment keeps no references
    // to views of a hierarchy that is being discarded; a field added to the constructor must be
    // added here as well.
    target.buttonWB = null;
    target.layout24 = null;
    target.text24 = null;
    target.textTotalTime = null;
    target.textEndTime24 = null;
    target.progress24 = null;
    target.button24 = null;
    target.layout45 = null;
    target.text45 = null;
    target.textTotalTime45 = null;
    target.textEndTime45 = null;
    target.progress45 = null;
    target.button45 = null;
    target.layoutReminder = null;
    target.buttonReminder = null;
    target.layoutAlert = null;
    target.buttonAlert = null;
  }
}
