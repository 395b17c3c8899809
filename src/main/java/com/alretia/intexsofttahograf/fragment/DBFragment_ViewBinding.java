/*
 * Connects each @BindView field of DBFragment to its view in the inflated layout, and releases the
 * fields again. ButterKnife.bind in DBFragment.onCreateView constructs this class with the
 * fragment and its root view. unbind undoes that once: it clears target and nulls the same fields.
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

public class DBFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the binding as cleared.
   */
  private DBFragment target;

  public DBFragment_ViewBinding(DBFragment target, View source) {
    this.target = target;

    // Each lookup uses the layout id and the expected type; the quoted text names the field in the
    // error raised when a view is missing or has another type.
    target.buttonDB = Utils.findRequiredViewAsType(source, R.id.db_button, "field 'buttonDB'", ImageButton.class);
    target.layout9 = Utils.findRequiredViewAsType(source, R.id.db_layout_9, "field 'layout9'", ConstraintLayout.class);
    target.text9 = Utils.findRequiredViewAsType(source, R.id.db_text9, "field 'text9'", TextView.class);
    target.textTotalTime = Utils.findRequiredViewAsType(source, R.id.total_time_text, "field 'textTotalTime'", TextView.class);
    target.textEndTime9 = Utils.findRequiredViewAsType(source, R.id.textview_fragment_db_end_time9, "field 'textEndTime9'", TextView.class);
    target.progress9 = Utils.findRequiredViewAsType(source, R.id.db_progressbar9, "field 'progress9'", ProgressBar.class);
    target.button9 = Utils.findRequiredViewAsType(source, R.id.db_button9, "field 'button9'", TextView.class);
    target.layout11 = Utils.findRequiredViewAsType(source, R.id.db_layout_11, "field 'layout11'", ConstraintLayout.class);
    target.text11 = Utils.findRequiredViewAsType(source, R.id.db_text11, "field 'text11'", TextView.class);
    target.textTotalTime11 = Utils.findRequiredViewAsType(source, R.id.total_time_text11, "field 'textTotalTime11'", TextView.class);
    target.textEndTime11 = Utils.findRequiredViewAsType(source, R.id.textview_fragment_db_end_time11, "field 'textEndTime11'", TextView.class);
    target.progress11 = Utils.findRequiredViewAsType(source, R.id.db_progressbar11, "field 'progress11'", ProgressBar.class);
    target.button11 = Utils.findRequiredViewAsType(source, R.id.db_button11, "field 'button11'", TextView.class);
    target.layoutAlert = Utils.findRequiredViewAsType(source, R.id.db_layout_alert, "field 'layoutAlert'", ConstraintLayout.class);
    target.buttonAlert = Utils.findRequiredViewAsType(source, R.id.db_button_alert, "field 'buttonAlert'", Button.class);
  }

  @Override
  public void unbind() {
    DBFragment target = this.target;
    // A second call fails here because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the references means the fragment no longer holds the old views after its view is
    // destroyed.
    target.buttonDB = null;
    target.layout9 = null;
    target.text9 = null;
    target.textTotalTime = null;
    target.textEndTime9 = null;
    target.progress9 = null;
    target.button9 = null;
    target.layout11 = null;
    target.text11 = null;
    target.textTotalTime11 = null;
    target.textEndTime11 = null;
    target.progress11 = null;
    target.button11 = null;
    target.layoutAlert = null;
    target.buttonAlert = null;
  }
}
