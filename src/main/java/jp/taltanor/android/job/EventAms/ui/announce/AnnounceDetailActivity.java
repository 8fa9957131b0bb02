/*
 * Shows the announcement detail screen by inflating activity_announce_detail into the standard
 * activity set up by DefaultActivity.
 */
package jp.taltanor.android.job.EventAms.ui.announce;

import android.os.Bundle;

import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.ui.common.activity.DefaultActivity;

/**
 * お知らせ詳細画面
 */
public class AnnounceDetailActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announce_detail);
    }
}
