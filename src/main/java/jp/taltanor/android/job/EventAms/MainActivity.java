package jp.taltanor.android.job.EventAms;

import android.os.Bundle;

import jp.taltanor.android.job.EventAms.ui.common.activity.DefaultActivity;

/**
 * ホーム画面（起動画面）
 * Hosts HomeActivityFragment, which reads EXTRA_KEY_IS_LAUNCH from this activity's intent.
 */
public class MainActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }
}
