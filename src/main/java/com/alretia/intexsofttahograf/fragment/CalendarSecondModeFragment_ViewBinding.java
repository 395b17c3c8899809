/*
 * Connects CalendarSecondModeFragment to its inflated layout. The constructor looks up six views
 * by id in source, stores each as a TextView in the fragment's matching field, and installs a
 * long-click listener that forwards to the fragment's handler. unbind reverses this once by
 * nulling the fragment fields and removing every listener.
 */
package com.alretia.intexsofttahograf.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alretia.intexsofttahograf.R;

public class CalendarSecondModeFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null, and a second unbind then throws
   * IllegalStateException.
   */
  private CalendarSecondModeFragment target;

  /**
   * Each bound view is kept here so unbind can still remove its listener after the fragment's own
   * fields are cleared.
   */
  private View firstRound10ButtonView;
  private View secondRound10ButtonView;
  private View thirdRound10ButtonView;
  private View fourthRound10ButtonView;
  private View toggle24ButtonView;
  private View toggle45ButtonView;

  public CalendarSecondModeFragment_ViewBinding(final CalendarSecondModeFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails when source lacks the id; the text names the field and method for
    // that failure's message.
    view = Utils.findRequiredView(source, R.id.calendar_button_10_1, "field 'firstRound10Button' and method 'onMark10CalendarClick'");
    // castView checks that the found view is a TextView before it is stored in the fragment field.
    target.firstRound10Button = Utils.castView(view, R.id.calendar_button_10_1, "field 'firstRound10Button'", TextView.class);
    firstRound10ButtonView = view;
    // The listener returns the handler's result unchanged, so the fragment's false reaches the
    // view.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onMark10CalendarClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.calendar_button_10_2, "field 'secondRound10Button' and method 'onMark10CalendarClick'");
    target.secondRound10Button = Utils.castView(view, R.id.calendar_button_10_2, "field 'secondRound10Button'", TextView.class);
    secondRound10ButtonView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onMark10CalendarClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.calendar_button_10_3, "field 'thirdRound10Button' and method 'onMark10CalendarClick'");
    target.thirdRound10Button = Utils.castView(view, R.id.calendar_button_10_3, "field 'thirdRound10Button'", TextView.class);
    thirdRound10ButtonView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onMark10CalendarClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.calendar_button_10_4, "field 'fourthRound10Button' and method 'onMark10CalendarClick'");
    target.fourthRound10Button = Utils.castView(view, R.id.calendar_button_10_4, "field 'fourthRound10Button'", TextView.class);
    fourthRound10ButtonView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onMark10CalendarClick(p0);
      }
    });
    // Both toggle views share onToggleCalendarClick, which tells them apart by id.
    view = Utils.findRequiredView(source, R.id.calendar_toggle_24, "field 'toggle24Button' and method 'onToggleCalendarClick'");
    target.toggle24Button = Utils.castView(view, R.id.calendar_toggle_24, "field 'toggle24Button'", TextView.class);
    toggle24ButtonView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onToggleCalendarClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.calendar_toggle_45, "field 'toggle45Button' and method 'onToggleCalendarClick'");
    target.toggle45Button = Utils.castView(view, R.id.calendar_toggle_45, "field 'toggle45Button'", TextView.class);
    toggle45ButtonView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onToggleCalendarClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CalendarSecondModeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail at once rather than repeat the
    // teardown.
    this.target = null;

    target.firstRound10Button = null;
    target.secondRound10Button = null;
    target.thirdRound10Button = null;
    target.fourthRound10Button = null;
    target.toggle24Button = null;
    target.toggle45Button = null;

    // The anonymous listeners capture the fragment, so removing them stops the views from holding
    // it after unbind.
    firstRound10ButtonView.setOnLongClickListener(null);
    firstRound10ButtonView = null;
    secondRound10ButtonView.setOnLongClickListener(null);
    secondRound10ButtonView = null;
    thirdRound10ButtonView.setOnLongClickListener(null);
    thirdRound10ButtonView = null;
    fourthRound10ButtonView.setOnLongClickListener(null);
    fourthRound10ButtonView = null;
    toggle24ButtonView.setOnLongClickListener(null);
    toggle24ButtonView = null;
    toggle45ButtonView.setOnLongClickListener(null);
    toggle45ButtonView = null;
  }
}
