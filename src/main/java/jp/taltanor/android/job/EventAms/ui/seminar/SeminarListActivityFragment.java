/*
 * Fetches the seminar list from the API, filters it and shows it in a ListView whose rows open the
 * QR code screen. onCreateView starts the request through ApiTask, and the parsed
 * ApiResponseSeminarLists is kept in seminarList. On SUCCESS, setupContents builds a mixed row
 * list for SeminarListAdaptor from a SeminarHeaderData, the SeminarInfoListItem entries and
 * ListEmptyData messages. Tapping a row uses the adapter's view type to tell the header from
 * entries, then passes opt number, title and URL as SeminarQrCodeActivityFragment extras.
 * Session-timeout or unauthorized statuses open LoginActivity, and a RESULT_OK return re-runs the
 * request.
 */
package jp.taltanor.android.job.EventAms.ui.seminar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.misc.ApiTask;
import jp.taltanor.android.job.EventAms.misc.Constants;
import jp.taltanor.android.job.EventAms.model.ApiResponseSeminarLists;
import jp.taltanor.android.job.EventAms.model.ListEmptyData;
import jp.taltanor.android.job.EventAms.model.SeminarHeaderData;
import jp.taltanor.android.job.EventAms.model.SeminarInfoListItem;
import jp.taltanor.android.job.EventAms.ui.common.adapter.SeminarListAdaptor;
import jp.taltanor.android.job.EventAms.ui.common.dialogfragment.SimpleDialogFragment;
import jp.taltanor.android.job.EventAms.ui.common.fragment.DefaultFragment;
import jp.taltanor.android.job.EventAms.ui.first.LoginActivity;
import jp.taltanor.android.job.EventAms.ui.qrcode.SeminarQrCodeActivity;
import jp.taltanor.android.job.EventAms.ui.qrcode.SeminarQrCodeActivityFragment;
import jp.taltanor.android.job.EventAms.utils.CompanyName;
import jp.taltanor.android.job.EventAms.utils.LogUtil;

public class SeminarListActivityFragment extends DefaultFragment {
    /**
     * Request code matched in onActivityResult to detect the return from LoginActivity.
     */
    private static final int REQUESTCODE_LOGIN = 0x1111;
    private ListView mListView;
    /**
     * Last parsed API response; the header click and setupContents read its success payload, so
     * both assume a SUCCESS response has been parsed.
     */
    ApiResponseSeminarLists seminarList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_seminar, container, false);

        // タイトル
        setRootView(rootView);
        setHeaderTitle(getString(R.string.title_activity_seminar));

        requestApiSeminar();
        // リストの設定
        mListView = (ListView) rootView.findViewById(R.id.seminar_lists);

        mListView.setOnItemClickListener(onItemClickListener);

        setupCompany(CompanyName.getInstance().getCompanyName());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // リスナー設定
        mListView.setOnItemClickListener(onItemClickListener);
    }

    private AdapterView.OnItemClickListener onItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cast holds because this listener is only registered on mListView.
                    ListView listView = (ListView) parent;

                    // リストの item のうち、タップされたもの
                    Object item = listView.getItemAtPosition(position);
                    // アダプター内でのビューの種類
                    int itemViewType = listView.getAdapter().getItemViewType(position);

                    // itemViewType で表示すべき詳細画面を切り替え
                    switch (itemViewType) {
                        // The view type numbers follow SeminarListAdaptor; the instanceof checks
                        // make a tap on a row of any other class, such as a ListEmptyData message,
                        // do nothing.
                        case 0:
                            // 「ヘッダー項目」がタップされたことを表す
                            // item は SeminarHeaderData の型のはず
                            if (item instanceof SeminarHeaderData) {
                                // The header row opens the QR screen for the whole list URL;
                                // setupContents keeps the header only when this URL passed
                                // URLUtil.isValidUrl and at least one entry survived filtering.
                                String url = seminarList.getSuccess().getSeminarListUrl();
                                Intent intent = new Intent(getActivity(), SeminarQrCodeActivity.class);
                                // An empty string rather than null is sent as the opt number, so
                                // the QR screen's request model receives an empty value for the
                                // header.
                                intent.putExtra(SeminarQrCodeActivityFragment.EXTRA_KEY_SEMINARLIST_OPT_NO, "");
                                intent.putExtra(SeminarQrCodeActivityFragment.EXTRA_KEY_SEMINARLIST_URL, url);
                                intent.putExtra(SeminarQrCodeActivityFragment.EXTRA_KEY_SEMINARLIST_TEXT, ((SeminarHeaderData) item).title);
                                startActivity(intent);
                            }
                            break;
                        case 1:
                            // 「ヘッダー項目」以外の項目がタップされたことを表す
                            // item は SeminarInfoListItem の型のはず
                            if (item instanceof SeminarInfoListItem) {

                                final Intent intent = new Intent(getActivity(), SeminarQrCodeActivity.class);
                                // インテントに選択項目の情報をセット
                                SeminarInfoListItem selectListItem = (SeminarInfoListItem) item;
                                // Every entry reaching this point passed the URL and schedule-flag
                                // filter in setupContents, so its optUrl is one URLUtil accepted.
                                intent.putExtra(SeminarQrCodeActivityFragment.EXTRA_KEY_SEMINARLIST_OPT_NO, selectListItem.getoptNo());
                                intent.putExtra(SeminarQrCodeActivityFragment.EXTRA_KEY_SEMINARLIST_TEXT, selectListItem.getoptText());
                                intent.putExtra(SeminarQrCodeActivityFragment.EXTRA_KEY_SEMINARLIST_URL, selectListItem.getoptUrl());
                                startActivity(intent);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };

    /**
     * セミナー情報取得API の呼び出し
     *
     */
    private void requestApiSeminar() {
        // An empty endpoint constant only logs; the list then never gets an adapter.
        String url = Constants.API_SEMINAR_LIST;
        if (TextUtils.isEmpty(url)) {
            LogUtil.e("API url is empty!");
            return;
        }
        // The request body is the fixed text "dummy" rather than JSON.
        ApiTask task = new ApiTask(url, "dummy") {
            @Override
            protected void onPostExecute(Object o) {
                // An answer that arrives after the screen was left is dropped.
                if (isAdded()) {
                    super.onPostExecute(o);
                }
            }

            @Override
            protected void onApiSuccess(int httpCode, String responseData) {
                super.onApiSuccess(httpCode, responseData);
                try {
                    // Gson returns null for empty input, which would make the status checks below
                    // throw, so an empty body is routed to the JSON-failure dialog instead.
                    if (TextUtils.isEmpty(responseData)) {
                        throw new JsonSyntaxException("responseData is empty!");
                    }
                    seminarList = new Gson().fromJson(responseData, ApiResponseSeminarLists.class);
                } catch (Exception e) {
                    LogUtil.printStackTrace(e);
                    apiDialogFailedToJsonParse(getActivity(), getFragmentManager());
                    // Returning here keeps seminarList from being read after a failed parse.
                    return;
                }
                if ("SUCCESS".equals(seminarList.getStatus())) {
                    // セミナー情報の表示
                    setupContents();
                } else if ("SESSION_TIMEOUT".equals(seminarList.getStatus()) ||
                        "UNAUTHORIZED".equals(seminarList.getStatus())) {
                    // セッション切れ・認証エラー
                    final Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // The request is repeated from onActivityResult after a RESULT_OK login; other
                    // results leave the list as it was.
                    startActivityForResult(intent, REQUESTCODE_LOGIN);
                } else {
                    // その他の想定外エラー
                    SimpleDialogFragment
                            .newInstance(
                                    null,
                                    getString(R.string.dialog_seminar_list_get_error),
                                    getString(R.string.dialog_ok)
                            )
                            .show(getFragmentManager(), null);
                }
            }

            @Override
            protected void onApiFailure(int httpCode, String responseData) {
                super.onApiFailure(httpCode, responseData);
                // Network failures show the shared dialog and leave any list already shown
                // untouched.
                apiDialogFailedToNetwork(getActivity(), getFragmentManager());
            }

            @Override
            protected void onMaintenance() {
                // The lambda handed to the maintenance dialog helper finishes the host activity,
                // closing the list screen.
                super.onMaintenance();
                // メンテナンス実施中
                apiDialogUnderMaintenance(
                        getActivity(),
                        getFragmentManager(),
                        () -> getActivity().finish());
            }
        };
        task.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ログイン画面からの戻りでない場合は処理を抜ける
        if (requestCode != REQUESTCODE_LOGIN) {
            return;
        }

        // ログイン画面からの戻りが正常ではない場合は処理を抜ける
        if (resultCode != LoginActivity.RESULT_OK) {
            return;
        }

        // セミナー情報取得APIを呼び出す
        requestApiSeminar();
    }

    /**
     * セミナ情報をリストで表示する
     */
    private void setupContents() {

        LogUtil.v();

        ListView listView = mListView;

        // 現在の表示位置を取得
        int index = listView.getFirstVisiblePosition();
        // The pixel offset of the first visible row is saved so that scrolling survives the
        // adapter swap below; with no child views yet, as on a first load, it is 0.
        int y = listView.getChildCount() > 0 ? listView.getChildAt(0).getTop() : 0;

        // Rows are held as Object because header, entry and message rows of different classes go
        // into the same adapter.
        ArrayList<Object> list = new ArrayList<>();
        // Counts only entries that pass the filter; the header row is not counted.
        int count = 0;
        // The success object and its array are dereferenced directly, so a SUCCESS response must
        // carry both.
        SeminarInfoListItem[] seminarInfos = seminarList.getSuccess().getSeminarInfoList();
        // リストデータが存在する場合
        if (seminarInfos.length > 0) {
            list.add(new SeminarHeaderData(getString(R.string.seminar_branch)));
            for (SeminarInfoListItem item : seminarInfos) {
                // An entry is kept only if its optUrl passes URLUtil.isValidUrl and its schedule
                // flag equals SCHE_FLG_ON. For example, three entries where one has a bad URL and
                // one another flag give count 1 and the rows header plus one entry.
                String optionFlg = item.getseminarScheFlg();
                // URLとステータスのチェック
                if (!URLUtil.isValidUrl(item.getoptUrl()) || !SeminarInfoListItem.SCHE_FLG_ON.equals(optionFlg)) {
                    continue;
                }
                count = count + 1;
                list.add(item);
            }
            // 有効な項目が無い、またはセミナーリストURLが無効な場合はエラー表示にする
            if ((count == 0) || (!URLUtil.isValidUrl(seminarList.getSuccess().getSeminarListUrl()))) {
                // clear also drops the header, so the list becomes a single ListEmptyData row; an
                // invalid list URL discards even valid entries.
                list.clear();
                list.add(new ListEmptyData(getString(R.string.dialog_seminar_list_entry_error)));
            }
        } else {
            // セミナーリストが存在しない場合
            list.add(new ListEmptyData(getString(R.string.dialog_seminar_list_error)));
        }

        // ListViewにArrayAdapterを設定する
        SeminarListAdaptor adapter = new SeminarListAdaptor(getActivity(), R.layout.my_list_item_seminar, R.layout.my_list_item_seminar_text, list);
        // Setting a new adapter resets the scroll position, which the step below restores.
        listView.setAdapter(adapter);

        // 以前と同じポジションになるように移動
        if (adapter.getCount() > index) {
            listView.setSelectionFromTop(index, y);
        } else {
            listView.setSelectionFromTop(adapter.getCount() - 1, 0);
        }
    }

}
