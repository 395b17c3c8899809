/*
 * Binds SettingsActivity's annotated fields and click methods to views in its layout, and is the
 * binding ButterKnife.bind creates for that activity. The constructor finds each view by id, casts
 * it to the field's type and assigns it. Six of the views also get a debouncing click listener
 * that calls the matching handler, and they are kept in private fields. unbind reverses all of
 * this, nulling every field and listener, and can succeed only once.
 */
package com.alretia.intexsofttahograf.settings;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alretia.intexsofttahograf.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  private View viewInfoText;

  private View viewButtonExit;

  private View viewOpenScreenshots;

  private View viewResetDriveTimers;

  private View viewSelectSound;

  private View viewResetSound;

  /**
   * Uses the window's decor view as the root, so every lookup searches the whole window.
   */
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    // The description text is used in the exception message when the view is missing or has the
    // wrong type.
    view = Utils.findRequiredView(source, R.id.textview_activity_settings_info, "field 'infoTextView' and method 'onInfoTextViewClick'");
    target.infoTextView = Utils.castView(view, R.id.textview_activity_settings_info, "field 'infoTextView'", TextView.class);
    // Kept so that unbind can later remove this view's click listener.
    viewInfoText = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself after the
    // current one, so a rapid double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInfoTextViewClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_exit, "field 'buttonExit' and method 'onButtonExitClick'");
    target.buttonExit = Utils.castView(view, R.id.button_exit, "field 'buttonExit'", ImageButton.class);
    viewButtonExit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonExitClick();
      }
    });
    // The four SeekBars get no listener here; SettingsActivity.onCreate attaches their change
    // listeners.
    target.infiniteAlarmSeekBar = Utils.findRequiredViewAsType(source, R.id.seekbar_infinite_alarm, "field 'infiniteAlarmSeekBar'", SeekBar.class);
    target.warningTimeSeekBar = Utils.findRequiredViewAsType(source, R.id.seekbar_expire_warning, "field 'warningTimeSeekBar'", SeekBar.class);
    target.enableScreenshotSeekBar = Utils.findRequiredViewAsType(source, R.id.seekbar_enable_screenshot, "field 'enableScreenshotSeekBar'", SeekBar.class);
    target.enableDriveTimer = Utils.findRequiredViewAsType(source, R.id.seekbar_enable_drive_timer, "field 'enableDriveTimer'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.button_activity_settings_drive_screenshots, "field 'openScreenshotsButton' and method 'onOpenScreenshotsButtonClick'");
    target.openScreenshotsButton = Utils.castView(view, R.id.button_activity_settings_drive_screenshots, "field 'openScreenshotsButton'", Button.class);
    viewOpenScreenshots = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenScreenshotsButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_activity_settings_drive_reset, "field 'resetDriveTimersButton' and method 'onResetDriveTimersButtonClick'");
    target.resetDriveTimersButton = Utils.castView(view, R.id.button_activity_settings_drive_reset, "field 'resetDriveTimersButton'", Button.class);
    viewResetDriveTimers = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetDriveTimersButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.select_sound_activity_settings_button, "field 'mSelectSoundButton' and method 'onSelectSoundButtonClick'");
    target.mSelectSoundButton = Utils.castView(view, R.id.select_sound_activity_settings_button, "field 'mSelectSoundButton'", Button.class);
    viewSelectSound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectSoundButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.default_sound_activity_settings_button, "field 'mResetSoundButton' and method 'onResetSoundButtonClick'");
    target.mResetSoundButton = Utils.castView(view, R.id.default_sound_activity_settings_button, "field 'mResetSoundButton'", Button.class);
    viewResetSound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetSoundButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    // A second call finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.infoTextView = null;
    target.buttonExit = null;
    target.infiniteAlarmSeekBar = null;
    target.warningTimeSeekBar = null;
    target.enableScreenshotSeekBar = null;
    target.enableDriveTimer = null;
    target.openScreenshotsButton = null;
    target.resetDriveTimersButton = null;
    target.mSelectSoundButton = null;
    target.mResetSoundButton = null;

    // Removing each listener drops the reference from the view to the activity through the
    // anonymous listener.
    viewInfoText.setOnClickListener(null);
    viewInfoText = null;
    viewButtonExit.setOnClickListener(null);
    viewButtonExit = null;
    viewOpenScreenshots.setOnClickListener(null);
    viewOpenScreenshots = null;
    viewResetDriveTimers.setOnClickListener(null);
    viewResetDriveTimers = null;
    viewSelectSound.setOnClickListener(null);
    viewSelectSound = null;
    viewResetSound.setOnClickListener(null);
    viewResetSound = null;
  }
}
