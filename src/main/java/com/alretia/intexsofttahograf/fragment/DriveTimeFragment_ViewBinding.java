/*
 * Wires the three views of the drive-timer layout into DriveTimeFragment's fields by resource id.
 * Each lookup throws if the view is missing or has another type. unbind nulls the fields and
 * forgets the target, so a second call throws IllegalStateException.
 */
package com.alretia.intexsofttahograf.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alretia.intexsofttahograf.R;

public class DriveTimeFragment_ViewBinding implements Unbinder {
  private DriveTimeFragment target;

  public DriveTimeFragment_ViewBinding(DriveTimeFragment target, View source) {
    this.target = target;

    target.driveTimerLogo = Utils.findRequiredViewAsType(source, R.id.imageview_fragment_wt_drive_timer_logo, "field 'driveTimerLogo'", ImageView.class);
    target.driveTimer = Utils.findRequiredViewAsType(source, R.id.textview_fragment_wt_drive_time, "field 'driveTimer'", TextView.class);
    target.gpsStatusView = Utils.findRequiredViewAsType(source, R.id.imageview_fragment_wt_drive_timer_gps_status, "field 'gpsStatusView'", ImageView.class);
  }

  @Override public void unbind() {
    DriveTimeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so any later unbind fails fast.
    this.target = null;

    target.driveTimerLogo = null;
    target.driveTimer = null;
    target.gpsStatusView = null;
  }
}
