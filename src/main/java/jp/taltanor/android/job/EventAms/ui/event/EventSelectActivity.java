/*
 * Shows the event select screen by setting activity_event_select as its content after
 * DefaultActivity's onCreate, and adds no logic of its own.
 */
package jp.taltanor.android.job.EventAms.ui.event;

import android.os.Bundle;

import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.ui.common.activity.DefaultActivity;

/**
 * イベント選択画面
 */
public class EventSelectActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_select);
    }
}
