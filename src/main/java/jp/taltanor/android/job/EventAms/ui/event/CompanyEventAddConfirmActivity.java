/*
 * Shows the confirmation screen for an in-house event registration by setting its layout when
 * created, leaving everything else to DefaultActivity.
 */
package jp.taltanor.android.job.EventAms.ui.event;

import android.os.Bundle;

import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.ui.common.activity.DefaultActivity;

/**
 * 自社説イベント登録確認画面
 */
public class CompanyEventAddConfirmActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_event_add_confirm);


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
