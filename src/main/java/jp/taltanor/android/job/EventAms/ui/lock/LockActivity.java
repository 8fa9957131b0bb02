/*
 * Shows activity_lock above the app and keeps back from uncovering what lies beneath it. Other
 * screens start it through builder(activity). The Builder collects the launch and logout flags,
 * and start() writes both into the intent under the two public keys. LoginActivity extends this
 * class and reuses the same screen for logging in again.
 */
package jp.taltanor.android.job.EventAms.ui.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.ui.common.activity.DefaultActivity;

/**
 * 画面ロック
 * Shows the login screen over the app. It closes only through a stored login.
 */
public class LockActivity extends DefaultActivity {

    /**
     * Intent extra keys that Builder.start writes; each is always written, false when its setter
     * was not called.
     */
    public static final String EXTRA_KEY_IS_LAUNCH = "EXTRA_KEY_IS_LAUNCH";
    public static final String EXTRA_KEY_IS_LOGOUT = "EXTRA_KEY_IS_LOGOUT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
    }

    /**
     * Back leaves the app rather than uncover the screen under the lock.
     */
    @Override
    public void onBackPressed() {
        // true moves the task back even if this activity is not its root, so the lock stays in
        // place for when the app returns.
        moveTaskToBack(true);
    }

    public static Builder builder(Activity activity) {
        return new Builder(activity);
    }

    /**
     * The constructor is private, so builder(activity) is the only entry point; the activity is
     * used both as the intent's context and to start it.
     */
    public static class Builder {
        private final Activity mActivity;
        private boolean mIsLaunch;
        private boolean mIsLogout;

        private Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setIsLaunch(boolean isLaunch) {
            mIsLaunch = isLaunch;
            return this;
        }

        public Builder setIsLogout(boolean isLogout) {
            mIsLogout = isLogout;
            return this;
        }

        /**
         * Starts the lock with startActivity, not for a result, so the caller gets no result back.
         */
        public void start() {
            Intent intent = new Intent(mActivity, LockActivity.class);
            intent.putExtra(EXTRA_KEY_IS_LAUNCH, mIsLaunch);
            intent.putExtra(EXTRA_KEY_IS_LOGOUT, mIsLogout);
            mActivity.startActivity(intent);
        }
    }
}
