/*
 * Checks a cold start without a login: MainActivity is expected to open LockActivity flagged as a
 * launch, showing the login title, the corporate ID field and a three-entry year spinner.
 */
package jp.taltanor.android.job.EventAms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import jp.taltanor.android.job.EventAms.ui.lock.LockActivity;

public class LaunchTest extends AppTestCase {

    @Test
    public void launchShowsTheLoginLock() throws Exception {
        // An Intent with no extras is used, as for a plain start.
        MainActivity main = start(MainActivity.class, new Intent());
        LockActivity lock = startNext(main, LockActivity.class);

        assertTrue(lock.getIntent().getBooleanExtra(LockActivity.EXTRA_KEY_IS_LAUNCH, false));
        assertEquals(lock.getString(R.string.title_activity_login), text(lock, R.id.textView_header_title));
        assertEquals(View.VISIBLE, lock.findViewById(R.id.editText_login_corpId).getVisibility());
        // The year spinner lists the placeholder and the stand-in's active years.
        assertEquals(3, ((android.widget.Spinner) lock.findViewById(R.id.spinner_login_year)).getCount());
    }
}
