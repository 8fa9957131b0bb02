/*
 * Shows the settings screen by setting activity_setting as its content after DefaultActivity's
 * onCreate, and adds no logic of its own.
 */
package jp.taltanor.android.job.EventAms.ui.setting;

import android.os.Bundle;

import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.ui.common.activity.DefaultActivity;

/**
 * 設定画面
 */
public class SettingActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }
}
