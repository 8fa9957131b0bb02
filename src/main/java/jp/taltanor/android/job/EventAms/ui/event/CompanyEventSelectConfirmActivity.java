/*
 * Shows the company event select confirm screen by setting its layout after
 * EventDataBaseActivity's onCreate; unlike the select screen, it builds on the event data base
 * class.
 */
package jp.taltanor.android.job.EventAms.ui.event;

import android.os.Bundle;

import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.ui.common.activity.EventDataBaseActivity;

/**
 * 自社説イベント選択確認画面
 */
public class CompanyEventSelectConfirmActivity extends EventDataBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_event_select_confirm);
    }
}
