/*
 * Presents a menu of three buttons, each opening a different activity: EventSelectActivity,
 * CompanyEventAddActivity or CompanyEventSelectActivity. onCreateView shows the company name and
 * binds all three buttons to one shared listener that picks the target by view id. When the stored
 * login year is below 2021 it also empties the company event section. Nothing is kept between
 * calls beyond the bound views.
 */
package jp.taltanor.android.job.EventAms.ui.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.database.DBAdapter;
import jp.taltanor.android.job.EventAms.ui.common.fragment.DefaultFragment;
import jp.taltanor.android.job.EventAms.utils.CompanyName;

public class EventTypeSelectActivityFragment extends DefaultFragment {

    //イベント選択
    private Button mButtonEventSelect = null;
    //契約イベント追加
    private Button mButtonCompanyEventAdd = null;
    //契約イベント選択
    private Button mButtonCompanyEventSelect = null;

    /**
     * Section whose children setUpContents removes for login years before 2021.
     */
    private LinearLayout mSectionCompanyEvent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_event_type_select, container, false);

        setRootView(view);
        setHeaderTitle(getString(R.string.title_activity_event_type_select));

        // 会社名表示
        setupCompany(CompanyName.getInstance().getCompanyName());

        setUpContents(view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void setUpContents(View view) {
        //イベント選択
        mButtonEventSelect      = (Button)view.findViewById(R.id.button_event_select);
        //契約イベント追加
        mButtonCompanyEventAdd  = (Button)view.findViewById(R.id.button_company_event_add);
        //契約イベント選択
        mButtonCompanyEventSelect = (Button)view.findViewById(R.id.button_company_event_select);

        // All three buttons share one listener, which branches on the clicked view's id.
        mButtonEventSelect.setOnClickListener(_buttonOnClickListener);
        mButtonCompanyEventAdd.setOnClickListener(_buttonOnClickListener);
        mButtonCompanyEventSelect.setOnClickListener(_buttonOnClickListener);

        //契約イベント追加・選択詳細
        mSectionCompanyEvent = (LinearLayout) view.findViewById(R.id.section_company_event);
        String loginYear = DBAdapter.getInstance().getLoginYear();
        // loginYear must be a numeric string, since Integer.parseInt throws NumberFormatException
        // for null or non-numeric text. For example, "2020" empties the section and "2021" keeps
        // it.
        if (Integer.parseInt(loginYear) < 2021) {
            //年度が古い場合、契約イベント追加・選択詳細エリアを非表示
            mSectionCompanyEvent.removeAllViews();
        }
    }

    private View.OnClickListener _buttonOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        Intent intent = null;

        // Each known id sets a target; the default case returns, so startActivity is reached only
        // with a non-null intent.
        switch (v.getId()) {
            //イベント選択
            case R.id.button_event_select:
                intent = new Intent(getActivity(), EventSelectActivity.class);
                break;
            //契約イベント追加
            case R.id.button_company_event_add:
                intent = new Intent(getActivity(), CompanyEventAddActivity.class);
                break;
            //契約イベント選択
            case R.id.button_company_event_select:
                intent = new Intent(getActivity(), CompanyEventSelectActivity.class);
                break;
            default:
                return;
        }

        startActivity(intent);
        }
    };
}
