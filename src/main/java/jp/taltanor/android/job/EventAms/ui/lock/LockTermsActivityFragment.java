/*
 * Reuses KiyakuActivityFragment's terms view and adds the agree and disagree actions on top of it.
 * Agreeing records acceptance through TermsUtil and finishes the activity. Refusing hands this
 * fragment to MultiCheckUtils' logout for the terms.
 */
package jp.taltanor.android.job.EventAms.ui.lock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.ui.first.KiyakuActivityFragment;
import jp.taltanor.android.job.EventAms.utils.MultiCheckUtils;
import jp.taltanor.android.job.EventAms.utils.TermsUtil;

/**
 * 利用規約同意Fragment
 * Agreeing stores the accepted version and closes; refusing logs out.
 */
public class LockTermsActivityFragment extends KiyakuActivityFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent has already inflated the layout, set the header title and filled in the
        // latest terms text.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The button row that the plain terms screen leaves hidden is shown only here.
        rootView.findViewById(R.id.layout_kiyaku_buttons).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.button_kiyaku_agree).setOnClickListener(v -> {
            // Acceptance is recorded before the activity finishes, so the screen below resumes
            // with the terms already accepted.
            TermsUtil.accept();
            getActivity().finish();
        });
        rootView.findViewById(R.id.button_kiyaku_disagree).setOnClickListener(
                v -> MultiCheckUtils.getInstance().logoutAutoKiyaku(this));
        return rootView;
    }
}
