/*
 * Fills the three text views of a WeekTimersFragment from its inflated layout and nulls them on
 * unbind. A missing id makes construction throw, and a second unbind throws IllegalStateException.
 */
package com.alretia.intexsofttahograf.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alretia.intexsofttahograf.R;

public class WeekTimersFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind, which uses the null value to detect a repeated call.
     */
    private WeekTimersFragment target;

    public WeekTimersFragment_ViewBinding(WeekTimersFragment target, View source) {
        this.target = target;

        target.timeFirstView = Utils.findRequiredViewAsType(source, R.id.textview_fragment_week_timers_first, "field 'timeFirstView'", TextView.class);
        target.timeSecondView = Utils.findRequiredViewAsType(source, R.id.textview_fragment_week_timers_second, "field 'timeSecondView'", TextView.class);
        target.indicatorView = Utils.findRequiredViewAsType(source, R.id.textview_fragment_week_timers_indicator, "field 'indicatorView'", TextView.class);
    }

    /**
     * Clearing the fields lets the fragment outlive the layout without holding on to its views.
     */
    @Override
    public void unbind() {
        WeekTimersFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.timeFirstView = null;
        target.timeSecondView = null;
        target.indicatorView = null;
    }
}
