/*
 * Shows the terms screen by setting activity_kiyaku as its content after DefaultActivity's
 * onCreate, and adds no logic of its own.
 */
package jp.taltanor.android.job.EventAms.ui.first;

import android.os.Bundle;

import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.ui.common.activity.DefaultActivity;

/**
 * 利用規約画面
 */
public class KiyakuActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kiyaku);
    }
}
