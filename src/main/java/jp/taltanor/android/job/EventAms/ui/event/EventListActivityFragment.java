/*
 * Lists the user's saved events and routes taps: the button opens event selection, and a tapped
 * event opens its menu screen. onResume attaches the listeners and rebuilds the list from the
 * database on every resume. It keeps the scroll position where the new data allows it, so changes
 * made on other screens appear on return.
 */
package jp.taltanor.android.job.EventAms.ui.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.database.DBAdapter;
import jp.taltanor.android.job.EventAms.model.UserEvent;
import jp.taltanor.android.job.EventAms.ui.common.activity.EventDataBaseActivity;
import jp.taltanor.android.job.EventAms.ui.common.adapter.EventListAdapter;
import jp.taltanor.android.job.EventAms.ui.common.fragment.DefaultFragment;
import jp.taltanor.android.job.EventAms.utils.LogUtil;

/**
 * イベント一覧画面を生成するFragment
 */
public class EventListActivityFragment extends DefaultFragment {

    private Button mButtonEventSelect;
    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_event_list, container, false);

        setRootView(rootView);

        // ヘッダの設定
        setHeaderTitle(getString(R.string.title_activity_event_list));

        mButtonEventSelect = (Button) rootView.findViewById(R.id.button_event_list_event_select);
        mListView = (ListView) rootView.findViewById(R.id.listView_event_list);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();

        mButtonEventSelect.setOnClickListener(onClickListener);
        mListView.setOnItemClickListener(onItemClickListener);

        setupContents();
    }

    /**
     * 画面の表示内容を設定する.
     */
    private void setupContents() {
        LogUtil.v();

        // The first visible position and its top pixel offset are read before the adapter is
        // replaced, because setAdapter resets the list's scroll position.
        ListView listView = mListView;
        // 現在表示しているスクロールの位置を取得する
        int position = listView.getFirstVisiblePosition();
        // 一番上部に相当する View の位置を取得する
        int offset = (listView.getChildCount() > 0) ? listView.getChildAt(0).getTop() : 0;


        // DBアクセスより表示するデータ一覧を取得する
        ArrayList<Object> listData = new ArrayList<>();
        // The list is typed Object and the item click handler checks for UserEvent, so entries of
        // any other type produce no navigation.
        listData.addAll(DBAdapter.getInstance().userEventSelectAll());

        // アダプター生成
        EventListAdapter adapter = new EventListAdapter(
                getActivity(),
                R.layout.my_list_item_home_section,
                R.layout.my_list_item_home,
                R.layout.my_list_item_home_empty,
                listData);
        listView.setAdapter(adapter);

        // If the refreshed list still reaches the old position, that position and its offset are
        // restored. Otherwise the last row is shown at the top: an old position of 10 with 6 rows
        // now selects row 5 at offset 0.
        if (adapter.getCount() > position) {
            listView.setSelectionFromTop(position, offset);
        } else {
            listView.setSelectionFromTop(adapter.getCount() - 1, 0);
        }
    }

    //region Listeners
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View button) {

            // イベント選択画面に遷移する
            Intent intent = new Intent(getActivity(), EventSelectActivity.class);
            startActivity(intent);
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // getItemAtPosition returns the adapter's entry for the tapped row; only UserEvent
            // entries lead anywhere, and other rows are ignored.
            Object itemData = parent.getItemAtPosition(position);
            // クリックされたアイテムのタイプによりActivity遷移を振り分け
            if (itemData instanceof UserEvent) {
                // The event is handed on through the EventDataBaseActivity builder; the event menu
                // fragment reads its event back from its host's getEventData in onAttach.
                UserEvent userEvent = (UserEvent) itemData;

                // イベントメニュー画面へ遷移する
                EventDataBaseActivity.builder(getActivity(), EventMenuActivity.class)
                        .setEventData(userEvent)
                        .start();
            }
        }
    };

    //endregion
}
