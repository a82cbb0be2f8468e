/*
 * Keeps the screen awake in store mode during opening hours and schedules a delayed app restart on
 * a shared handler. applyStoreMode reads the STORE_MODE preference, holds the activity weakly for
 * the restart task, and arms or clears the timer and the keep-screen-on flag. The pause and resume
 * hooks set a flag that the task reads, and rescheduleRestart pushes the timer back.
 */
package com.talrerel.osmose.android.util;

import android.app.Activity;
import android.os.Handler;
import android.view.WindowManager;

import com.talrerel.osmose.android.medley.R;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public final class StoreModeScreen {
  /**
   * Created when the class loads and bound to that thread's looper; clearing it removes all of its
   * pending callbacks, not just the restart task.
   */
  private static final Handler handler = new Handler();
  private static boolean storeMode;
  private static boolean paused;
  private static long restartDelayMs;
  private static final StoreRestartTask restartTask = new StoreRestartTask();

  public static void applyStoreMode(Activity activity) {
    final boolean enabled = AppPreferences.getBoolean(activity, "STORE_MODE");
    final boolean storeModeChanged = enabled != storeMode;
    storeMode = enabled;

    // Minutes from resources times 60,000 as a long, so 15 minutes gives 900,000 ms.
    restartDelayMs = activity.getResources().getInteger(R.integer.store_mode_minutes_before_restart) * (60 * 1000L);

    StoreRestartTask.activityRef = new WeakReference<>(activity);

    // Pending restarts are dropped when store mode is on, so the new post replaces them, or when
    // store mode has just been switched off.
    if (storeMode || storeModeChanged) {
      handler.removeCallbacksAndMessages(null);
    }
    if (!storeMode && storeModeChanged) {
      setKeepScreenOn(activity, false);
    }

    if (storeMode && isOpenHours()) {
      setKeepScreenOn(activity, true);
      handler.postDelayed(restartTask, restartDelayMs);
    }
  }

  public static void cancelRestart() {
    handler.removeCallbacksAndMessages(null);
  }

  /**
   * Schedule an app restart in {@link #restartDelayMs}, replacing any pending one.
   * Does nothing outside store mode.
   */
  public static void rescheduleRestart() {
    if (storeMode) {
      handler.removeCallbacksAndMessages(null);
      handler.postDelayed(restartTask, restartDelayMs);
    }
  }

  public static void onActivityPaused(Activity activity) {
    paused = true;
    if (!isOpenHours()) {
      setKeepScreenOn(activity, false);
    }
  }

  public static void onActivityResumed(Activity activity) {
    paused = false;
    if (!isOpenHours()) {
      setKeepScreenOn(activity, false);
    }
  }

  private static boolean isOpenHours() {
    final Calendar now = Calendar.getInstance();
    final int hour = now.get(Calendar.HOUR_OF_DAY);
    // Open from 09:00 to 20:59 device local time: 20:59 is inside, 21:00 is not.
    final boolean beforeMidnight = hour >= 9 && hour < 21;
    return beforeMidnight;
  }

  private static void setKeepScreenOn(Activity activity, boolean keepScreenOn) {
    if (keepScreenOn) {
      activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } else {
      activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  static final class StoreRestartTask implements Runnable {
    private static WeakReference<Activity> activityRef;

    private StoreRestartTask() {
    }

    @Override
    public final void run() {
      final Activity activity = (activityRef != null) ? activityRef.get() : null;
      // Outside opening hours the task only lets the screen sleep, even when paused. Within hours,
      // a paused activity gets no restart and nothing is rescheduled.
      if (!isOpenHours()) {
        if (activity != null) {
          setKeepScreenOn(activity, false);
        }
        return;
      }
      if (paused) {
        return;
      }
      if (activity != null) {
        AppOpeningManager.Companion.openApp(activity, true);
      }
    }
  }

  private StoreModeScreen() {
  }
}
