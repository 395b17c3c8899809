/*
 * Connects a DriverCardFragment to two views of its inflated layout, the root RelativeLayout and
 * the timer TextView, by looking each up by id under the given source view, and clears both
 * references again on unbind.
 */
package com.alretia.intexsofttahograf.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alretia.intexsofttahograf.R;

public class DriverCardFragment_ViewBinding implements Unbinder {
  private DriverCardFragment target;

  public DriverCardFragment_ViewBinding(DriverCardFragment target, View source) {
    this.target = target;

    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.layout_fragment_driver_card, "field 'rootLayout'", RelativeLayout.class);
    target.timerTextView = Utils.findRequiredViewAsType(source, R.id.text_view_fragment_driver_card_timer, "field 'timerTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    DriverCardFragment target = this.target;
    // Unbinding is allowed once; the target is released first, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootLayout = null;
    target.timerTextView = null;
  }
}
