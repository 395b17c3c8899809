/*
 * Fills the view fields of a WTSecondModeFragment from its inflated layout and clears them again
 * on unbind, following the same pattern as the WTFragment binding but with the single group of 21
 * views. Construction looks up every view immediately, and unbind may be called only once.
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

public class WTSecondModeFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; a null value marks the bindings as released.
     */
    private WTSecondModeFragment target;

    /**
     * ButterKnife's findRequiredViewAsType throws if an id is missing from source or has another
     * type, so the inflated layout must hold all eleven ids.
     */
    public WTSecondModeFragment_ViewBinding(WTSecondModeFragment target, View source) {
        this.target = target;

        target.buttonWT = Utils.findRequiredViewAsType(source, R.id.wt_button, "field 'buttonWT'", ImageButton.class);
        target.layout21 = Utils.findRequiredViewAsType(source, R.id.wt_layout_21, "field 'layout21'", ConstraintLayout.class);
        target.text21 = Utils.findRequiredViewAsType(source, R.id.wt_text21, "field 'text21'", TextView.class);
        target.textTotalTime = Utils.findRequiredViewAsType(source, R.id.total_time_text, "field 'textTotalTime'", TextView.class);
        target.textEndTime21 = Utils.findRequiredViewAsType(source, R.id.textview_fragment_wt_second_mode_end_time21, "field 'textEndTime21'", TextView.class);
        target.progress21 = Utils.findRequiredViewAsType(source, R.id.wt_progressbar21, "field 'progress21'", ProgressBar.class);
        target.button21 = Utils.findRequiredViewAsType(source, R.id.wt_button21, "field 'button21'", TextView.class);
        target.layoutWarning = Utils.findRequiredViewAsType(source, R.id.wt_layout_warning, "field 'layoutWarning'", ConstraintLayout.class);
        target.imageViewWarning = Utils.findRequiredViewAsType(source, R.id.wt_image_warning, "field 'imageViewWarning'", ImageView.class);
        target.layoutAlert = Utils.findRequiredViewAsType(source, R.id.wt_layout_alert, "field 'layoutAlert'", ConstraintLayout.class);
        target.buttonAlert = Utils.findRequiredViewAsType(source, R.id.wt_button_alert, "field 'buttonAlert'", Button.class);
    }

    /**
     * Drops the fragment's references to the views, so a discarded layout is not kept alive
     * through them.
     */
    @Override
    public void unbind() {
        WTSecondModeFragment target = this.target;
        // A second call fails loudly because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.buttonWT = null;
        target.layout21 = null;
        target.text21 = null;
        target.textTotalTime = null;
        target.textEndTime21 = null;
        target.progress21 = null;
        target.button21 = null;
        target.layoutWarning = null;
        target.imageViewWarning = null;
        target.layoutAlert = null;
        target.buttonAlert = null;
    }
}
