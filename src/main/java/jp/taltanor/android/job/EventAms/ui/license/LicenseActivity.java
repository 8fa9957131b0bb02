/*
 * Shows the licence text screen: it sets activity_license as its content and then writes the
 * licence title into the header text view, which exists only after setContentView has inflated the
 * layout.
 */
package jp.taltanor.android.job.EventAms.ui.license;

import android.os.Bundle;
import android.widget.TextView;

import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.ui.common.activity.DefaultActivity;

/**
 * ライセンス画面
 * Shows the licences of the libraries the app ships.
 */
public class LicenseActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        ((TextView) findViewById(R.id.textView_header_title)).setText(R.string.title_activity_license);
    }
}
