/*
 * Connects CalendarFragment's ten TextView fields to their views by id and routes each view's long
 * presses to the fragment's handlers. The six pair buttons go to onMarkCalendarClick, the two 10
 * buttons to onMark10CalendarClick and the two toggles to onToggleCalendarClick. The constructor
 * needs the inflated fragment layout as source. unbind later nulls the fragment's fields and
 * detaches every listener, and it may run only once per binding.
 */
package com.alretia.intexsofttahograf.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alretia.intexsofttahograf.R;

public class CalendarFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the bindings. unbind sets it to null, and that is how a second unbind
   * is detected.
   */
  private CalendarFragment target;

  /**
   * Each of these view fields keeps its bound view so unbind can detach the listener after the
   * fragment's own field is cleared.
   */
  private View first15ButtonView;

  private View first9ButtonView;

  private View second15ButtonView;

  private View second9ButtonView;

  private View third15ButtonView;

  private View third9ButtonView;

  private View firstRound10ButtonView;

  private View secondRound10ButtonView;

  private View toggle24ButtonView;

  private View toggle45ButtonView;

  /**
   * Every block below follows the same steps: find a required view, cast it to TextView, store it
   * in both the fragment and this binding, then install the long-click listener.
   */
  public CalendarFragment_ViewBinding(final CalendarFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an IllegalStateException naming this description when the id is
    // absent from source, so a layout missing any of the ten ids fails at bind time rather than at
    // first use.
    view = Utils.findRequiredView(source, R.id.calendar_button_15_1, "field 'first15Button' and method 'onMarkCalendarClick'");
    target.first15Button = Utils.castView(view, R.id.calendar_button_15_1, "field 'first15Button'", TextView.class);
    first15ButtonView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        // The handler's result is passed straight back, so its false leaves the long press
        // unconsumed.
        return target.onMarkCalendarClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.calendar_button_9_1, "field 'first9Button' and method 'onMarkCalendarClick'");
    target.first9Button = Utils.castView(view, R.id.calendar_button_9_1, "field 'first9Button'", TextView.class);
    first9ButtonView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onMarkCalendarClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.calendar_button_15_2, "field 'second15Button' and method 'onMarkCalendarClick'");
    target.second15Button = Utils.castView(view, R.id.calendar_button_15_2, "field 'second15Button'", TextView.class);
    second15ButtonView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onMarkCalendarClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.calendar_button_9_2, "field 'second9Button' and method 'onMarkCalendarClick'");
    target.second9Button = Utils.castView(view, R.id.calendar_button_9_2, "field 'second9Button'", TextView.class);
    second9ButtonView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onMarkCalendarClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.calendar_button_15_3, "field 'third15Button' and method 'onMarkCalendarClick'");
    target.third15Button = Utils.castView(view, R.id.calendar_button_15_3, "field 'third15Button'", TextView.class);
    third15ButtonView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onMarkCalendarClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.calendar_button_9_3, "field 'third9Button' and method 'onMarkCalendarClick'");
    target.third9Button = Utils.castView(view, R.id.calendar_button_9_3, "field 'third9Button'", TextView.class);
    third9ButtonView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onMarkCalendarClick(p0);
      }
    });
    // Both 10 buttons share one handler, which tells them apart by view id.
    view = Utils.findRequiredView(source, R.id.calendar_button_10_1, "field 'firstRound10Button' and method 'onMark10CalendarClick'");
    target.firstRound10Button = Utils.castView(view, R.id.calendar_button_10_1, "field 'firstRound10Button'", TextView.class);
    firstRound10ButtonView = view;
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
    // Both toggles share one handler, which decides by id which toggle was pressed.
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
    CalendarFragment target = this.target;
    // A second call throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's fields are nulled so it keeps no references to these views after unbinding.
    target.first15Button = null;
    target.first9Button = null;
    target.second15Button = null;
    target.second9Button = null;
    target.third15Button = null;
    target.third9Button = null;
    target.firstRound10Button = null;
    target.secondRound10Button = null;
    target.toggle24Button = null;
    target.toggle45Button = null;

    // Removing the listeners drops the views' references to the anonymous listeners, which capture
    // the fragment.
    first15ButtonView.setOnLongClickListener(null);
    first15ButtonView = null;
    first9ButtonView.setOnLongClickListener(null);
    first9ButtonView = null;
    second15ButtonView.setOnLongClickListener(null);
    second15ButtonView = null;
    second9ButtonView.setOnLongClickListener(null);
    second9ButtonView = null;
    third15ButtonView.setOnLongClickListener(null);
    third15ButtonView = null;
    third9ButtonView.setOnLongClickListener(null);
    third9ButtonView = null;
    firstRound10ButtonView.setOnLongClickListener(null);
    firstRound10ButtonView = null;
    secondRound10ButtonView.setOnLongClickListener(null);
    secondRound10ButtonView = null;
    toggle24ButtonView.setOnLongClickListener(null);
    toggle24ButtonView = null;
    toggle45ButtonView.setOnLongClickListener(null);
    toggle45ButtonView = null;
  }
}
