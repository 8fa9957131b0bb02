/*
 * Keeps the application context in a static field and registers a lifecycle listener that shows
 * the lock screen when the app comes back from the background. The three show methods start
 * LockActivity with no flag, the launch flag or the logout flag. Each does nothing when the given
 * activity is itself a LockActivity.
 */
package jp.taltanor.android.job.EventAms;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import jp.taltanor.android.job.EventAms.misc.MyActivityLifecycleCallbacks;
import jp.taltanor.android.job.EventAms.ui.lock.LockActivity;

public class MyApplication extends Application {

    /** コンテキスト */
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is kept rather than an activity, so the static field does not
        // hold on to a screen.
        sContext = getApplicationContext();
        // The launch lock is opened by HomeActivityFragment; a return from the background opens it here.
        registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks.MyActivityLifecycleCallbacksListener() {
            @Override
            public void applicationDidFinishLaunch(Activity activity) {
            }

            @Override
            public void applicationDidBecomeActive(Activity activity) {
                showLock(activity);
            }

            @Override
            public void applicationDidEnterBackground(Activity activity) {
            }
        }));
    }

    /**
     * Contextを取得
     * @return Context
     */
    public static Context getAppContext() {
        return sContext;
    }

    /**
     * 復帰時・普通の起動時に画面ロックの画面を表示する
     * @param activity activityInstance
     */
    public void showLock(Activity activity) {
        // Skips when the lock screen is the activity being resumed, so a lock is never started on
        // top of itself.
        if(!(activity instanceof LockActivity)) {
            LockActivity.builder(activity).start();
        }
    }

    /**
     * 画面ロックを起動直後に表示する
     * @param activity activityInstance
     */
    public void showLockLaunch(Activity activity) {
        if(!(activity instanceof LockActivity)) {
            LockActivity.builder(activity)
                    .setIsLaunch(true)
                    .start();
        }
    }

    /**
     * ログアウト後に画面ロックを表示する
     * @param activity activityInstance
     */
    public void showLockLogout(Activity activity) {
        if(!(activity instanceof LockActivity)) {
            LockActivity.builder(activity)
                    .setIsLogout(true)
                    .start();
        }

    }

}
