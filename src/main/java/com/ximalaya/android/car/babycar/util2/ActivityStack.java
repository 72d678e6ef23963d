/*
 * Keeps a process-wide record of Activities in the order they were added, so the most recently
 * added one can be looked up as the top. The static stack is created on the first addActivity.
 */
package com.ximalaya.android.car.babycar.util2;

import android.app.Activity;
import android.support.annotation.Nullable;

import java.util.Stack;

public class ActivityStack {

  private static Stack<Activity> stack;

  private static class InstanceHolder {
    private final static ActivityStack INSTANCE = new ActivityStack();
  }

  public static ActivityStack getInstance() {
    return InstanceHolder.INSTANCE;
  }

  private ActivityStack() {
  }

  public void addActivity(Activity activity) {
    if (stack == null) {
      stack = new Stack<>();
    }
    stack.add(activity);
  }

  public void removeActivity(Activity activity) {
    stack.remove(activity);
  }

  @Nullable
  public Activity getTopActivity() {
    try {
      // An empty stack throws here, and so does a stack not yet created; both cases return null.
      return stack.lastElement();
    } catch (Exception e) {
      return null;
    }
  }

  public void finishActivity(Activity activity) {
    if (activity != null) {
      stack.remove(activity);
      activity.finish();
    } else {
      stack.remove(activity);
    }
  }

}
