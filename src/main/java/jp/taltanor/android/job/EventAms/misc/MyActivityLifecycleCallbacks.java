/*
 * Turns per-activity lifecycle events into app-wide events with a small state machine: LAUNCH,
 * then FOREGROUND and BACKGROUND in turns. It tells the listener when the first activity is
 * created after a launch, when an activity resumes after the app was in the background, and when
 * an activity stops while the process is no longer in the foreground. ActivityManager's process
 * importance decides foreground or background, so moving between the app's own activities raises
 * no event. Destroying MainActivity sets the state back to LAUNCH for the next start.
 */
package jp.taltanor.android.job.EventAms.misc;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;

import jp.taltanor.android.job.EventAms.MainActivity;

/**
 * Activityが開始、終了したことを通知
 */
public class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * UNKNOWN comes back when the package's process is not among the running processes; neither
     * the resume nor the stop handler acts on it, so the state stays as it was.
     */
    enum AppStatus {
        LAUNCH,
        BACKGROUND,
        FOREGROUND,
        UNKNOWN
    }

    public MyActivityLifecycleCallbacks(MyActivityLifecycleCallbacksListener listener) {
        setListener(listener);
    }

    /**
     * Application状態検知用;
     */
    public interface MyActivityLifecycleCallbacksListener {
        void applicationDidFinishLaunch(Activity activity);
        void applicationDidBecomeActive(Activity activity);
        void applicationDidEnterBackground(Activity activity);
    }

    /**
     * May be null; every notification checks it first.
     */
    private MyActivityLifecycleCallbacksListener mListener;

    private MyActivityLifecycleCallbacksListener getListener() {
        return mListener;
    }

    private void setListener(MyActivityLifecycleCallbacksListener listener) {
        this.mListener = listener;
    }

    // 初期状態は起動時
    private AppStatus latestAppstatus = AppStatus.LAUNCH;

    /**
     * Lets callers force the state, for example back to LAUNCH so the next created activity fires
     * the launch event again.
     */
    public void setLatestAppstatus(AppStatus latestAppstatus) {
        this.latestAppstatus = latestAppstatus;
    }

    public void setLatestAppstatusLaunch() {
        this.latestAppstatus = AppStatus.LAUNCH;
    }

    /**
     * Only the process named exactly after the package is counted; other processes of the app are
     * ignored.
     */
    private AppStatus appStatus(Activity activity) {
        AppStatus appStatus = AppStatus.UNKNOWN;

        ActivityManager activityManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo processInfo:processInfos) {
            if(processInfo.processName.equals(activity.getPackageName())) {
                if(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    appStatus = AppStatus.FOREGROUND;
                } else {
                    appStatus = AppStatus.BACKGROUND;
                }
                break;
            }
        }

        return appStatus;
    }

    /**
     * On a cold start the state is LAUNCH, so the first created activity fires
     * applicationDidFinishLaunch and moves to FOREGROUND. The first resume then finds FOREGROUND
     * and fires nothing, so launch and return are never reported together.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // 起動時
        if(latestAppstatus == AppStatus.LAUNCH) {
            if(getListener() != null) {
                getListener().applicationDidFinishLaunch(activity);
            }
            latestAppstatus = AppStatus.FOREGROUND; // 起動終了
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // not use
    }

    /**
     * Example: after Home, the stop handler set BACKGROUND; on return the resumed activity sees
     * foreground importance and the BACKGROUND state, so applicationDidBecomeActive fires.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        if(appStatus(activity) == AppStatus.FOREGROUND) {
            if(latestAppstatus == AppStatus.BACKGROUND) { // 復帰時
                if(getListener() != null) {
                    getListener().applicationDidBecomeActive(activity);
                }
            }
            // Also set when no event fired, so a switch between the app's own activities leaves
            // the state at FOREGROUND.
            latestAppstatus  = AppStatus.FOREGROUND; // 復帰終了
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // not use
    }

    /**
     * When one activity opens another, the process is still in the foreground when the old one
     * stops, so nothing changes here.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        if(appStatus(activity) == AppStatus.BACKGROUND) {
            if(latestAppstatus == AppStatus.FOREGROUND) { // バックグラウンド開始時
                if(getListener() != null) {
                    getListener().applicationDidEnterBackground(activity);
                }
            }
            // Set even when the previous state was not FOREGROUND, so a later foreground resume
            // always counts as a return.
            latestAppstatus  = AppStatus.BACKGROUND; // バックグラウンド開始終了
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // not use
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Resetting to LAUNCH makes the next created activity count as a fresh launch, not a
        // return. A recreation for a configuration change, such as a rotation, is no new launch.
        if(activity instanceof MainActivity && !activity.isChangingConfigurations()) {
            latestAppstatus = AppStatus.LAUNCH; // 終了時に、次の起動用の状態に変更
        }
    }
}
