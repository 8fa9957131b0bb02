package jp.taltanor.android.job.EventAms.ui.mainmenu;

import jp.taltanor.android.job.EventAms.MainActivity;

/**
 * The home screen under the name that MultiCheckUtils.startHomeActivity starts.
 */
public class HomeActivity extends MainActivity {
}
