/*
 * Binds the views of ClosedRoadsActivity to its package-private fields. The constructor looks up
 * the four views by id in the source view and assigns them. It also wires the back arrow through a
 * debouncing click listener to onBackButtonClick. unbind clears those fields and the listener, and
 * a second call throws IllegalStateException.
 */
package com.alretia.intexsofttahograf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ClosedRoadsActivity_ViewBinding implements Unbinder {
    private ClosedRoadsActivity target;
    private View backButtonView;

    public ClosedRoadsActivity_ViewBinding(ClosedRoadsActivity target) {
        // By default it searches the window's decor view, so it has to be called after
        // setContentView.
        this(target, target.getWindow().getDecorView());
    }

    public ClosedRoadsActivity_ViewBinding(final ClosedRoadsActivity target, View source) {
        this.target = target;

        target.closedRoadsView = Utils.findRequiredViewAsType(source, R.id.closed_roads_web_view, "field 'closedRoadsView'", WebView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.load_data_progress, "field 'progressBar'", ProgressBar.class);
        View view;
        // A required lookup throws if the id is missing. The description string names the field
        // and method that it affects.
        view = Utils.findRequiredView(source, R.id.back_arrow_image_view, "field 'backButton' and method 'onBackButtonClick'");
        target.backButton = Utils.castView(view, R.id.back_arrow_image_view, "field 'backButton'", ImageView.class);
        // Kept so that unbind can detach the click listener.
        backButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackButtonClick();
            }
        });
        target.lastUpdateTextView = Utils.findRequiredViewAsType(source, R.id.last_update_text_view, "field 'lastUpdateTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        ClosedRoadsActivity target = this.target;
        // target set to null marks the binding as already released, so a second unbind fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.closedRoadsView = null;
        target.progressBar = null;
        target.backButton = null;
        target.lastUpdateTextView = null;

        backButtonView.setOnClickListener(null);
        backButtonView = null;
    }
}
