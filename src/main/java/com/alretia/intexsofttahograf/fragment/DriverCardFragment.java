/*
 * Shows a 28-day countdown under timerId "DC", displayed as days remaining, with a background
 * colour for each state. updateUI picks green while running, black when idle or paused, and a
 * flashing red animation in the last three days or after expiry. The two touch actions both wipe
 * stored state: one restarts the timer as active, the other leaves it inactive.
 */
package com.alretia.intexsofttahograf.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretia.intexsofttahograf.App;
import com.alretia.intexsofttahograf.R;
import com.alretia.intexsofttahograf.fragment.base.DebugTimerFragment;

public class DriverCardFragment extends DebugTimerFragment {
  /**
   * Release value is 2,419,200,000 ms. Debug uses 28 seconds.
   */
  private final long time28 = App.isDebug() ? 28 * 1000L : 28L * 24 * 60 * 60 * 1000;
  private final long timeWarning = App.isDebug() ? 3 * 1000L : 3L * 24 * 60 * 60 * 1000;
  private AnimationDrawable animation;
  @BindView(R.id.timeView)
  TextView timerTextView;
  @BindView(R.id.rootLayout)
  RelativeLayout rootLayout;

  private void setIndicatorGreen() {
    if (animation != null) {
      animation.stop();
    }
    rootLayout.setBackgroundResource(R.drawable.indicators_green);
  }

  private void setIndicatorBlack() {
    if (animation != null) {
      animation.stop();
    }
    rootLayout.setBackgroundResource(R.drawable.indicators_black);
  }

  private void setIndicatorAlert() {
    rootLayout.setBackgroundResource(R.drawable.alert_wt_red_animation);

    // The old animation is stopped before its reference is replaced, so two animations never run
    // at once.
    if (animation != null) {
      animation.stop();
    }
    animation = (AnimationDrawable) rootLayout.getBackground();
    if (isActive != null && isActive && !isPaused) {
      animation.start();
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.fragment_driver_card, container, false);
    ButterKnife.bind(this, view);
    setTimerId("DC");
    initBroadcast();
    initTimerPreferences();
    timerTextView.setText("");
    initTouchListeners();
    updateUI();
    return view;
  }

  private void initTouchListeners() {
    View.OnTouchListener touchListener = createOnTouchListener(() -> {
      resetLockTimer();
      setActive(false);
      timerTextView.setText("");
      setIndicatorBlack();
      clearProperties();
      setActive(true);
      updateUI();
    }, () -> {
      resetLockTimer();
      setActive(false);
      timerTextView.setText("");
      setIndicatorBlack();
      clearProperties();
      updateUI();
    }, true);

    rootLayout.setOnTouchListener(touchListener);
  }

  @Override
  protected void updateUI() {
    long elapsedTime = calculateTime();

    long timeLeftToWarning = time28 - elapsedTime;
    // Covers the last three days, (0, 259,200,000] ms left in release. Expiry itself falls to the
    // next branch.
    if (timeLeftToWarning <= timeWarning && timeLeftToWarning > 0) {
      timerTextView.setText(formatTime(time28 - elapsedTime));
      setIndicatorAlert();
    } else {
      if (elapsedTime >= time28) {
        timerTextView.setText(formatTime(0));
        setIndicatorAlert();
      } else {
        if (isActive != null && isActive && !isPaused) {
          timerTextView.setText(formatTime(time28 - elapsedTime));
          setIndicatorGreen();
        } else {
          // An idle timer with nothing elapsed shows empty text instead of a day count.
          timerTextView.setText(elapsedTime == 0 ? "" : formatTime(time28 - elapsedTime));
          setIndicatorBlack();
        }
      }
    }
  }
  
  @Override
  protected String formatTime(long millis) {
    // Whole days left plus one. For example, 216,000,000 ms (2.5 days) gives 2 + 1 = 3, and
    // formatTime(0) gives 1.
    return Long.toString(millis / (24 * 60 * 60 * 1000) + 1);
  }
}
