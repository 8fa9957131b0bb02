/*
 * Activity that only inflates the company event add layout, with the rest of its behaviour coming
 * from DefaultActivity.
 */
package jp.taltanor.android.job.EventAms.ui.event;

import android.os.Bundle;

import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.ui.common.activity.DefaultActivity;

public class CompanyEventAddActivity extends DefaultActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_event_add);
    }
}
