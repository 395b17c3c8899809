/*
 * Connects DriverActivity's view fields to the views of its layout and later releases them. The
 * constructor looks up each view by resource id under a root view and writes it straight into the
 * activity's fields. Because of that, those fields must be reachable from this class. Most lookups
 * are required and fail at once if the layout lacks the id. The IWB and layout-toggle views are
 * optional and can end up null. unbind sets every bound field back to null.
 */
package com.alretia.intexsofttahograf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DriverActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. It becomes null once unbind has run, which marks the
   * binding as cleared.
   */
  private DriverActivity target;

  public DriverActivity_ViewBinding(DriverActivity target) {
    // Uses the window's decor view as the search root, so any view in the whole window hierarchy
    // can be found. The activity's content view must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public DriverActivity_ViewBinding(DriverActivity target, View source) {
    // Kept so that unbind can later reach the same fields.
    this.target = target;

    // A required lookup throws IllegalStateException, with the quoted field description in its
    // message, when no view has the id or the view is not of the requested class.
    target.startCountryLayout = Utils.findRequiredViewAsType(source, R.id.layout_country_buttons_start, "field 'startCountryLayout'", LinearLayout.class);
    target.startCountryView = Utils.findRequiredViewAsType(source, R.id.layout_country_buttons_start_view, "field 'startCountryView'", LinearLayout.class);
    target.startCountryText = Utils.findRequiredViewAsType(source, R.id.textview_country_buttons_start_text, "field 'startCountryText'", TextView.class);
    target.startCountryDate = Utils.findRequiredViewAsType(source, R.id.texxtview_country_buttons_start_date, "field 'startCountryDate'", TextView.class);
    target.startCountryCodeView = Utils.findRequiredViewAsType(source, R.id.layout_country_buttons_start_code_view, "field 'startCountryCodeView'", ConstraintLayout.class);
    target.startCountryCodeText = Utils.findRequiredViewAsType(source, R.id.textview_country_buttons_start_code, "field 'startCountryCodeText'", TextView.class);
    target.startCountryName = Utils.findRequiredViewAsType(source, R.id.textview_country_buttons_start_name, "field 'startCountryName'", TextView.class);
    target.startCountryCoordsView = Utils.findRequiredViewAsType(source, R.id.texview_activity_driver_coords_start, "field 'startCountryCoordsView'", TextView.class);
    // These two indicators are fetched as plain View with no type check, so a view of any kind
    // with the id satisfies them.
    target.startButtonManualIndicator = Utils.findRequiredView(source, R.id.start_button_manual_indicator_view, "field 'startButtonManualIndicator'");
    target.endButtonManualIndicator = Utils.findRequiredView(source, R.id.end_button_manual_indicator_view, "field 'endButtonManualIndicator'");
    target.disableSoundImageView = Utils.findRequiredViewAsType(source, R.id.image_view_disable_sound, "field 'disableSoundImageView'", ImageView.class);
    target.endCountryLayout = Utils.findRequiredViewAsType(source, R.id.layout_country_buttons_end, "field 'endCountryLayout'", LinearLayout.class);
    target.endCountryView = Utils.findRequiredViewAsType(source, R.id.layout_country_buttons_end_view, "field 'endCountryView'", LinearLayout.class);
    target.endCountryText = Utils.findRequiredViewAsType(source, R.id.textview_country_buttons_end_text, "field 'endCountryText'", TextView.class);
    target.endCountryDate = Utils.findRequiredViewAsType(source, R.id.texxtview_country_buttons_end_date, "field 'endCountryDate'", TextView.class);
    target.endCountryCodeView = Utils.findRequiredViewAsType(source, R.id.layout_country_buttons_end_code_view, "field 'endCountryCodeView'", ConstraintLayout.class);
    target.endCountryCodeText = Utils.findRequiredViewAsType(source, R.id.textview_country_buttons_end_code_text, "field 'endCountryCodeText'", TextView.class);
    target.endCountryName = Utils.findRequiredViewAsType(source, R.id.textview_country_buttons_end_name, "field 'endCountryName'", TextView.class);
    target.endCountryCoordsView = Utils.findRequiredViewAsType(source, R.id.texview_activity_driver_coords_end, "field 'endCountryCoordsView'", TextView.class);
    target.coordsLayout = Utils.findRequiredViewAsType(source, R.id.layout_activity_driver_coords, "field 'coordsLayout'", LinearLayout.class);
    // Optional lookups return null instead of throwing when the id is absent. These five fields
    // may therefore be null in layouts that leave them out, and code using them needs null checks.
    target.toggleIWBLayout = Utils.findOptionalViewAsType(source, R.id.layout_activity_driver_toggle_iwb, "field 'toggleIWBLayout'", LinearLayout.class);
    target.toggleIWBTextView = Utils.findOptionalViewAsType(source, R.id.textview_layout_toggle_iwb, "field 'toggleIWBTextView'", TextView.class);
    target.iwbLayout = Utils.findOptionalViewAsType(source, R.id.layout_iwb, "field 'iwbLayout'", LinearLayout.class);
    target.imageViewLayoutToggleLeft = Utils.findOptionalViewAsType(source, R.id.imageview_activity_driver_layout_toggle_left, "field 'imageViewLayoutToggleLeft'", ImageView.class);
    target.imageViewLayoutToggleRight = Utils.findOptionalViewAsType(source, R.id.imageview_activity_driver_layout_toggle_right, "field 'imageViewLayoutToggleRight'", ImageView.class);
    // The remaining lookups are required again, including the root layout, the fragment container,
    // the calendar seek bar and both side containers.
    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.activity_driver, "field 'linearLayout'", LinearLayout.class);
    target.linearLayoutFragments = Utils.findRequiredViewAsType(source, R.id.layout_fragments, "field 'linearLayoutFragments'", ConstraintLayout.class);
    target.blockerLayout = Utils.findRequiredViewAsType(source, R.id.layout_activity_driver_blocker, "field 'blockerLayout'", LinearLayout.class);
    target.toggleLayout = Utils.findRequiredViewAsType(source, R.id.layout_activity_driver_toggle, "field 'toggleLayout'", ConstraintLayout.class);
    target.containerCalendarUnblockSeekBar = Utils.findRequiredViewAsType(source, R.id.container_seekbar_enable_calendar, "field 'containerCalendarUnblockSeekBar'", LinearLayout.class);
    target.calendarUnblockSeekBar = Utils.findRequiredViewAsType(source, R.id.seekbar_enable_calendar, "field 'calendarUnblockSeekBar'", SeekBar.class);
    target.mSideContainerRight = Utils.findRequiredViewAsType(source, R.id.side_container_right, "field 'mSideContainerRight'", ConstraintLayout.class);
    target.mSideContainerLeft = Utils.findRequiredViewAsType(source, R.id.side_container_left, "field 'mSideContainerLeft'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    // Copied to a local so the field can be cleared before the views are released.
    DriverActivity target = this.target;
    // A second call to unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference lets the view tree be freed even while the activity object
    // lives on. The activity must not touch these fields after unbind, because they are null from
    // here on.
    target.startCountryLayout = null;
    target.startCountryView = null;
    target.startCountryText = null;
    target.startCountryDate = null;
    target.startCountryCodeView = null;
    target.startCountryCodeText = null;
    target.startCountryName = null;
    target.startCountryCoordsView = null;
    target.startButtonManualIndicator = null;
    target.endButtonManualIndicator = null;
    target.disableSoundImageView = null;
    target.endCountryLayout = null;
    target.endCountryView = null;
    target.endCountryText = null;
    target.endCountryDate = null;
    target.endCountryCodeView = null;
    target.endCountryCodeText = null;
    target.endCountryName = null;
    target.endCountryCoordsView = null;
    target.coordsLayout = null;
    target.toggleIWBLayout = null;
    target.toggleIWBTextView = null;
    target.iwbLayout = null;
    target.imageViewLayoutToggleLeft = null;
    target.imageViewLayoutToggleRight = null;
    target.linearLayout = null;
    target.linearLayoutFragments = null;
    target.blockerLayout = null;
    target.toggleLayout = null;
    target.containerCalendarUnblockSeekBar = null;
    target.calendarUnblockSeekBar = null;
    target.mSideContainerRight = null;
    target.mSideContainerLeft = null;
  }
}
