/*
 * Binds the root frame layout and timer text of a TachoshimFragment's inflated layout to its
 * fields by resource id. unbind clears both fields and the stored target, and a second unbind
 * throws IllegalStateException.
 */
package com.alretia.intexsofttahograf.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alretia.intexsofttahograf.R;

public class TachoshimFragment_ViewBinding implements Unbinder {
  private TachoshimFragment target;

  public TachoshimFragment_ViewBinding(TachoshimFragment target, View source) {
    this.target = target;

    // Throws if either id is absent from source or names a view of another class.
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.layout_fragment_tachoshim, "field 'rootLayout'", FrameLayout.class);
    target.timerTextView = Utils.findRequiredViewAsType(source, R.id.text_view_fragment_tachoshim_timer, "field 'timerTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    TachoshimFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootLayout = null;
    target.timerTextView = null;
  }
}
