/*
 * Hosts the seminar list screen by setting the activity_seminar layout on creation, after
 * DefaultActivity's own setup in super.onCreate.
 */
package jp.taltanor.android.job.EventAms.ui.seminar;

import android.os.Bundle;

import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.ui.common.activity.DefaultActivity;

public class SeminarListActivity extends DefaultActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seminar);
    }
}
