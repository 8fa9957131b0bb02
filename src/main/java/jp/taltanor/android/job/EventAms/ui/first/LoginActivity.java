package jp.taltanor.android.job.EventAms.ui.first;

import jp.taltanor.android.job.EventAms.ui.lock.LockActivity;

/**
 * 再ログイン画面
 * The lock's login screen, started while logged in. A stored login returns RESULT_OK; back
 * returns RESULT_CANCELED.
 */
public class LoginActivity extends LockActivity {

    @Override
    public void onBackPressed() {
        finish();
    }
}
