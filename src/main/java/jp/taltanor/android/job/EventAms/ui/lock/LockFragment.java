/*
 * A base fragment for lock screens whose closeLockFragment ends the hosting activity with
 * RESULT_OK once login has completed.
 */
package jp.taltanor.android.job.EventAms.ui.lock;

import android.app.Activity;

import jp.taltanor.android.job.EventAms.ui.common.fragment.DefaultFragment;

/**
 * 画面ロックFragment
 */
public class LockFragment extends DefaultFragment {

    /**
     * ログイン完了後に画面ロックを閉じる
     */
    protected void closeLockFragment() {
        // The result is set before finish so that a caller that started the activity for a result
        // receives RESULT_OK.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }
}
