/*
 * Shows the event select confirm screen by setting its layout after EventDataBaseActivity's
 * onCreate, so it shares that base class's behaviour and adds none of its own.
 */
package jp.taltanor.android.job.EventAms.ui.event;

import android.os.Bundle;

import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.ui.common.activity.EventDataBaseActivity;

/**
 * イベント選択確認画面
 */
public class EventSelectConfirmActivity extends EventDataBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_select_confirm);
    }
}
