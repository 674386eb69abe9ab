/*
 * Keeps a static stack of activities that callers push and remove, and lets any code look one up,
 * finish one, or finish all, matched by instance or by exact class. The finishing methods only
 * call finish() and never pop the stack; entries leave only through removeActivity or
 * removeCurrentActivity. appExit finishes every tracked activity and then kills the process.
 */
package net.quamebex.android.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Stack;

public class ActivityUtils {
    /**
     * Ordered by insertion with the latest at the end; add does not check for duplicates, so the
     * same instance can appear twice.
     */
    private static Stack<Activity> activityStack = new Stack<>();

    /**
     * 添加
     *
     * @param activity
     */
    public static void addActivity(Activity activity) {
        if (activityStack != null && activity != null) {
            activityStack.add(activity);// 调用栈的压栈方法
        }
    }

    /**
     * 移除
     *
     * @param activity
     */
    public static void removeActivity(Activity activity) {
        if (activityStack.size() != 0 && activity != null) {
            // remove(Object) drops only the first equal entry, so a duplicated activity leaves a
            // copy behind.
            activityStack.remove(activity);
        }
    }

    /**
     * 删除当前Activity
     */
    public static void removeCurrentActivity() {
        if (activityStack.size() != 0) {
            // Index size-1 is the top, the same entry lastElement returns.
            activityStack.remove(activityStack.size() - 1);
        }
    }

    /**
     * 获取当前activity(即堆栈中最后压入的)该方法不会将Activity出栈
     *
     * @return
     */
    public static Activity getCurrentActivity() {
        if (activityStack.size() != 0) {
            Activity activity = activityStack.lastElement();
            Log.e("Amy-activityStacksize", activityStack.size() + "");
            for (int i = 0; i < activityStack.size(); i++) {
                Log.e("Amy", activity.getLocalClassName());
            }
            return activity;
        } else {
            return null;
        }
    }

    /**
     * 结束当前Activity (堆栈中最后压入的)
     */
    public static void finishCurrentActivity() {
        if (activityStack.size() != 0) {
            Activity activity = activityStack.lastElement();
            activity.finish();
        }
    }

    /**
     * 结束指定的Activity(最后一个指定的Activity)
     */
    public static void finishActivity(Activity activity) {
        // search returns -1 when the instance is not on the stack, so only tracked activities are
        // finished; the entry itself stays on the stack.
        if (activityStack.size() != 0 && activity != null
                && activityStack.search(activity) != -1) {
            activity.finish();
        }
    }

    /**
     * 结束指定类名的Activity(第一个找到的之后就返回)
     */
    public static void finishActivity(Class<?> cls) {
        // Walks from the bottom, so the earliest pushed instance is finished; subclasses never
        // match because the Class objects are compared with equals.
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
                break;
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public static void finishAllActivity() {
        // The loop runs over a copy, so it does not depend on activityStack changing while the
        // activities are being finished.
        Stack<Activity> tempStack = new Stack<Activity>();
        tempStack.addAll(activityStack);
        for (Activity activity : tempStack) {
            activity.finish();
        }
    }

    /**
     * 除cls外结束其他所有的Activity
     */
    public static void finishAllActivityExcept(Class<?> cls) {
        Stack<Activity> tempStack = new Stack<Activity>();
        tempStack.addAll(activityStack);
        for (Activity activity : tempStack) {
            // getActivity returns only the first instance of cls, so other instances of that class
            // are finished too; if none is tracked it returns null and every activity is finished.
            if (activity != getActivity(cls))
                activity.finish();
        }
    }

    /**
     * 获得指定类名的Activity(只返回第一个 )
     */
    public static Activity getActivity(Class<?> cls) {
        if (activityStack != null) {
            for (Activity activity : activityStack) {
                if (activity.getClass().equals(cls)) {
                    return activity;
                }
            }
        }
        return null;
    }

    /**
     * 退出应用程序
     *
     * @param context
     */
    public static void appExit(Context context) {
        try {
            finishAllActivity();
            // The process is killed right after the finish requests; any exception is logged under
            // the AppManager tag and not rethrown.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Exception e) {
            Log.i("AppManager", e.getMessage());
        }
    }
}
