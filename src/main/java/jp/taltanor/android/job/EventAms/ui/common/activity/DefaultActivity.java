package jp.taltanor.android.job.EventAms.ui.common.activity;

import androidx.fragment.app.FragmentActivity;

/**
 * デフォルトActivity
 * Subclasses call super.onCreate and then setContentView with a layout that declares their
 * fragment.
 */
public class DefaultActivity extends FragmentActivity {
}
