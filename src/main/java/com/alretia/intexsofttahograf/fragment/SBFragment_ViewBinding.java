/*
 * Attaches the views of an inflated SB timer layout to the matching fields of an SBFragment and
 * detaches them again. The constructor looks up each view by its resource id and assigns it to the
 * target's field. unbind nulls those same fields and drops the target, so each binding can be
 * unbound once.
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

public class SBFragment_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; null afterwards marks the binding as cleared.
   */
  private SBFragment target;

  /**
   * Each lookup throws if the id is missing from source or the view has another class, and the
   * quoted text names the field in that error.
   */
  public SBFragment_ViewBinding(SBFragment target, View source) {
    this.target = target;

    target.buttonSB = Utils.findRequiredViewAsType(source, R.id.sb_button, "field 'buttonSB'", ImageButton.class);
    target.layout15 = Utils.findRequiredViewAsType(source, R.id.sb_layout_15, "field 'layout15'", ConstraintLayout.class);
    target.text15 = Utils.findRequiredViewAsType(source, R.id.sb_text15, "field 'text15'", TextView.class);
    target.textTotalTime = Utils.findRequiredViewAsType(source, R.id.total_time_text, "field 'textTotalTime'", TextView.class);
    target.progress15 = Utils.findRequiredViewAsType(source, R.id.sb_progressbar15, "field 'progress15'", ProgressBar.class);
    target.button15 = Utils.findRequiredViewAsType(source, R.id.sb_button15, "field 'button15'", TextView.class);
    target.layout45 = Utils.findRequiredViewAsType(source, R.id.sb_layout_45, "field 'layout45'", ConstraintLayout.class);
    target.text45 = Utils.findRequiredViewAsType(source, R.id.sb_text45, "field 'text45'", TextView.class);
    target.progress45 = Utils.findRequiredViewAsType(source, R.id.sb_progressbar45, "field 'progress45'", ProgressBar.class);
    target.button45 = Utils.findRequiredViewAsType(source, R.id.sb_button45, "field 'button45'", TextView.class);
    target.layoutAlert = Utils.findRequiredViewAsType(source, R.id.sb_layout_alert, "field 'layoutAlert'", ConstraintLayout.class);
    target.buttonAlert = Utils.findRequiredViewAsType(source, R.id.sb_button_alert, "field 'buttonAlert'", Button.class);
    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.timer_fragment_layout, "field 'linearLayout'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    SBFragment target = this.target;
    // A second unbind fails here rather than nulling fields of a fragment that was already
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field lets the fragment let go of its views once they are destroyed.
    target.buttonSB = null;
    target.layout15 = null;
    target.text15 = null;
    target.textTotalTime = null;
    target.progress15 = null;
    target.button15 = null;
    target.layout45 = null;
    target.text45 = null;
    target.progress45 = null;
    target.button45 = null;
    target.layoutAlert = null;
    target.buttonAlert = null;
    target.linearLayout = null;
  }
}
