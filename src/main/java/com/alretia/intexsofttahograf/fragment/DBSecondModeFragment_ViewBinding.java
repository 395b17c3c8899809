/*
 * Connects the twelve annotated view fields of DBSecondModeFragment to views in an inflated layout
 * and later releases them. The constructor looks up each id in the source view and assigns the
 * typed result directly to the fragment's package-private fields, which requires this class to
 * share the fragment's package. unbind nulls the same fields so the fragment stops holding the
 * views, and it may be called only once.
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

public class DBSecondModeFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment; null after unbind, which marks the bindings as cleared.
   */
  private DBSecondModeFragment target;

  public DBSecondModeFragment_ViewBinding(DBSecondModeFragment target, View source) {
    this.target = target;

    // Every lookup is required: Utils.findRequiredViewAsType throws, quoting the field
    // description, when the id is absent from the source or the view has another type.
    target.buttonDB = Utils.findRequiredViewAsType(source, R.id.db_button, "field 'buttonDB'", ImageButton.class);
    target.layout9 = Utils.findRequiredViewAsType(source, R.id.db_layout_9, "field 'layout9'", ConstraintLayout.class);
    target.text9 = Utils.findRequiredViewAsType(source, R.id.db_text9, "field 'text9'", TextView.class);
    target.textTotalTime = Utils.findRequiredViewAsType(source, R.id.total_time_text, "field 'textTotalTime'", TextView.class);
    target.textEndTime9 = Utils.findRequiredViewAsType(source, R.id.textview_fragment_db_seconde_mode_end_time9, "field 'textEndTime9'", TextView.class);
    target.progress9 = Utils.findRequiredViewAsType(source, R.id.db_progressbar9, "field 'progress9'", ProgressBar.class);
    target.button9 = Utils.findRequiredViewAsType(source, R.id.db_button9, "field 'button9'", TextView.class);
    target.layoutWarning = Utils.findRequiredViewAsType(source, R.id.db_layout_warning, "field 'layoutWarning'", ConstraintLayout.class);
    target.buttonWarning = Utils.findRequiredViewAsType(source, R.id.db_button_warning, "field 'buttonWarning'", Button.class);
    target.layoutAlert = Utils.findRequiredViewAsType(source, R.id.db_layout_alert, "field 'layoutAlert'", ConstraintLayout.class);
    target.buttonAlert = Utils.findRequiredViewAsType(source, R.id.db_button_alert, "field 'buttonAlert'", Button.class);
    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.timer_fragment_layout, "field 'linearLayout'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    DBSecondModeFragment target = this.target;
    // A second call throws because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // This field list must match the constructor's so that every bound view is released.
    target.buttonDB = null;
    target.layout9 = null;
    target.text9 = null;
    target.textTotalTime = null;
    target.textEndTime9 = null;
    target.progress9 = null;
    target.button9 = null;
    target.layoutWarning = null;
    target.buttonWarning = null;
    target.layoutAlert = null;
    target.buttonAlert = null;
    target.linearLayout = null;
  }
}
