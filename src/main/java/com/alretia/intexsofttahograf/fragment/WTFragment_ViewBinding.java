/*
 * Copies each required view of a WTFragment's inflated layout into the matching field of that
 * fragment, and later sets those fields back to null. The constructor does every lookup at once
 * from the given root view. unbind undoes them and works only once per instance, because it first
 * clears its own reference to the fragment. The quoted field names are used only in the failure
 * message when a view is missing or has the wrong type.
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

public class WTFragment_ViewBinding implements Unbinder {
    /**
     * Held only between construction and unbind; afterwards it is null, which is how a second
     * unbind is detected.
     */
    private WTFragment target;

    /**
     * Each lookup searches source by resource id and casts to the given class. ButterKnife's
     * findRequiredViewAsType throws if an id is absent, so the layout must contain all seventeen
     * ids listed.
     */
    public WTFragment_ViewBinding(WTFragment target, View source) {
        this.target = target;

        target.buttonWT = Utils.findRequiredViewAsType(source, R.id.wt_button, "field 'buttonWT'", ImageButton.class);
        target.layout13 = Utils.findRequiredViewAsType(source, R.id.wt_layout_13, "field 'layout13'", ConstraintLayout.class);
        target.text13 = Utils.findRequiredViewAsType(source, R.id.wt_text13, "field 'text13'", TextView.class);
        target.textTotalTime = Utils.findRequiredViewAsType(source, R.id.fragment_wt_text_total_time, "field 'textTotalTime'", TextView.class);
        target.textEndTime13 = Utils.findRequiredViewAsType(source, R.id.textview_fragment_wt_end_time13, "field 'textEndTime13'", TextView.class);
        target.progress13 = Utils.findRequiredViewAsType(source, R.id.wt_progressbar13, "field 'progress13'", ProgressBar.class);
        target.button13 = Utils.findRequiredViewAsType(source, R.id.wt_button13, "field 'button13'", TextView.class);
        target.layout15 = Utils.findRequiredViewAsType(source, R.id.wt_layout_15, "field 'layout15'", ConstraintLayout.class);
        target.text15 = Utils.findRequiredViewAsType(source, R.id.wt_text15, "field 'text15'", TextView.class);
        target.textTotalTime15 = Utils.findRequiredViewAsType(source, R.id.fragment_wt_text_total_time15, "field 'textTotalTime15'", TextView.class);
        target.textEndTime15 = Utils.findRequiredViewAsType(source, R.id.textview_fragment_wt_end_time15, "field 'textEndTime15'", TextView.class);
        target.progress15 = Utils.findRequiredViewAsType(source, R.id.wt_progressbar15, "field 'progress15'", ProgressBar.class);
        target.button15 = Utils.findRequiredViewAsType(source, R.id.wt_button15, "field 'button15'", TextView.class);
        target.layoutWarning = Utils.findRequiredViewAsType(source, R.id.wt_layout_warning, "field 'layoutWarning'", ConstraintLayout.class);
        target.imageViewWarning = Utils.findRequiredViewAsType(source, R.id.wt_image_warning, "field 'imageViewWarning'", ImageView.class);
        target.layoutAlert = Utils.findRequiredViewAsType(source, R.id.wt_layout_alert, "field 'layoutAlert'", ConstraintLayout.class);
        target.buttonAlert = Utils.findRequiredViewAsType(source, R.id.wt_button_alert, "field 'buttonAlert'", Button.class);
    }

    /**
     * Nulls every field the constructor filled, so the fragment stops referencing views of a
     * layout that is being discarded.
     */
    @Override
    public void unbind() {
        WTFragment target = this.target;
        // A repeated call finds target already null and fails instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.buttonWT = null;
        target.layout13 = null;
        target.text13 = null;
        target.textTotalTime = null;
        target.textEndTime13 = null;
        target.progress13 = null;
        target.button13 = null;
        target.layout15 = null;
        target.text15 = null;
        target.textTotalTime15 = null;
        target.textEndTime15 = null;
        target.progress15 = null;
        target.button15 = null;
        target.layoutWarning = null;
        target.imageViewWarning = null;
        target.layoutAlert = null;
        target.buttonAlert = null;
    }
}
