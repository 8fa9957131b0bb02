package jp.taltanor.android.job.EventAms.ui.lock;

import android.os.Bundle;

import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.ui.common.activity.DefaultActivity;

/**
 * 利用規約同意画面
 * Closes only by agreeing or by refusing, which logs out.
 */
public class LockTermsActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_terms);
    }

    /**
     * Back leaves the app rather than skip the terms.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
