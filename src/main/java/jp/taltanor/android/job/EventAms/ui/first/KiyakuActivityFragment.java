/*
 * Inflates the terms layout, hands it to DefaultFragment as the root view, sets the header title
 * and fills the text view with TermsUtil's latest text. LockTermsActivityFragment calls this
 * onCreateView and then works on the view it returns.
 */
package jp.taltanor.android.job.EventAms.ui.first;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.ui.common.fragment.DefaultFragment;
import jp.taltanor.android.job.EventAms.utils.TermsUtil;

/**
 * 利用規約Fragment
 * Shows the latest terms. The agree and disagree buttons stay hidden here.
 */
public class KiyakuActivityFragment extends DefaultFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_kiyaku, container, false);
        setRootView(rootView);
        setHeaderTitle(getString(R.string.title_activity_kiyaku));
        ((TextView) rootView.findViewById(R.id.textView_kiyaku)).setText(TermsUtil.getLatestText());
        return rootView;
    }
}
