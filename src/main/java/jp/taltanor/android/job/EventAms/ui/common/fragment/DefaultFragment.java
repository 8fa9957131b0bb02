/*
 * Base fragment that fills a shared header bar and an optional company-name line and hides the
 * soft keyboard for its subclasses. A subclass passes its inflated root to setRootView and stores
 * the title and right-button settings through the setters. onResume then applies them in
 * setupHeader, so values set after onResume only appear on the next resume or on a direct
 * setupHeader call. The input method service is fetched once in onCreate and reused by
 * hideKeyBoard. When LoginYearUtil returns a login year, the header and company-name colours are
 * taken from it for that year.
 */
package jp.taltanor.android.job.EventAms.ui.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.utils.LoginYearUtil;

/**
 * デフォルトFragment
 */
public class DefaultFragment extends Fragment {
    /**
     * Every view lookup goes through this root, and while it is null setupHeader and setupCompany
     * return without doing anything.
     */
    protected View mRootView;
    protected String mHeaderTitle;
    protected boolean mHeaderIsShowDetail;
    /**
     * The default of -1 means no text resource: setupHeader only calls setText when this is above
     * zero, so otherwise the button keeps its layout text.
     */
    protected int mHeaderIsShowDetailRes = -1;
    protected View.OnClickListener mHeaderOnClickDetailListener;
    private InputMethodManager mInputMethodManager;

    protected void setRootView(View view) {
        mRootView = view;
    }

    /**
     * ヘッダのseter
     * @param text
     */
    protected void setHeaderTitle(String text) {
        mHeaderTitle = text;
    }

    /**
     * 右側に表示するボタンの表示、テキスト、クリックリスナーをセットする
     * @param visible   表示有無
     * @param textRes   リソースID
     * @param listener
     */
    protected void setHeaderIsShowDetail(boolean visible, int textRes, View.OnClickListener listener) {
        mHeaderIsShowDetail = visible;
        mHeaderIsShowDetailRes = textRes;
        mHeaderOnClickDetailListener = listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupHeader(mHeaderTitle);
    }

    protected void setupHeader(String title) {
        if (mRootView == null) {
            return;
        }

        TextView headerTitleTextView = (TextView) mRootView.findViewById(R.id.textView_header_title);
        headerTitleTextView.setText(title);

        ImageButton headerLeftImageButton = (ImageButton) mRootView.findViewById(R.id.imageButton_header_left);
        // When the detail button is shown, the left button is INVISIBLE and still takes its layout
        // space; otherwise GONE removes it from the layout.
        headerLeftImageButton.setVisibility(mHeaderIsShowDetail ? View.INVISIBLE : View.GONE);

        Button headerDetailImageButton = (Button) mRootView.findViewById(R.id.imageButton_header_detail);
        headerDetailImageButton.setVisibility(mHeaderIsShowDetail ? View.VISIBLE : View.GONE);
        if(mHeaderIsShowDetailRes > 0){
            headerDetailImageButton.setText(mHeaderIsShowDetailRes);
        }
        headerDetailImageButton.setOnClickListener(mHeaderOnClickDetailListener);


        /** 個別対応*/
        String loginYear = LoginYearUtil.getLoginYear();
        if(loginYear != null){
            // Integer.valueOf throws NumberFormatException if the stored year is not a decimal
            // integer, so the header would then stop partway through being set up.
            int loginYearInt = Integer.valueOf(loginYear);
            mRootView.findViewById(R.id.layout_header).setBackgroundColor(LoginYearUtil.getBarBackColor(loginYearInt));
            headerTitleTextView.setTextColor(LoginYearUtil.getBarTitleColor(loginYearInt));
            headerDetailImageButton.setTextColor(LoginYearUtil.getBarButtonColor(loginYearInt));
        }

    }

    protected void setupCompany(String text) {
        if (mRootView == null) {
            return;
        }

        TextView companyNameTextView = (TextView) mRootView.findViewById(R.id.textView_company_name);
        companyNameTextView.setVisibility(View.VISIBLE);
        String loginYear = LoginYearUtil.getLoginYear();
        if(loginYear != null){
            int loginYearInt = Integer.valueOf(loginYear);
            companyNameTextView.setTextColor(LoginYearUtil.getBarTitleColor(loginYearInt));
        }
        companyNameTextView.setText(text);
    }

    protected void hideKeyBoard() {
        // Requires onCreate to have run and mRootView to be set, since both fields are
        // dereferenced here.
        mInputMethodManager.hideSoftInputFromWindow(mRootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        mRootView.requestFocus();
    }
}
