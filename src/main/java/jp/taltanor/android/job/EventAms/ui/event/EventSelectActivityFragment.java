/*
 * Guides the user through five chained spinners for place, month, event, date and area, each
 * filled from the event master held by DBAdapter and filtered by the values chosen above it. When
 * the view is created, the stored master download time is compared with the most recent 8:00. If
 * it is older, the master is downloaded with ApiTask and written to the DB on a worker thread
 * before the first spinner is filled; otherwise the spinners are filled straight from the DB.
 * Picking an item refills the next spinner and resets every lower spinner to a disabled
 * placeholder. The done button is enabled only by a real area choice; clicking it looks up the
 * matching UserEvent, warns if its date is before today, then opens EventSelectConfirmActivity.
 */
package jp.taltanor.android.job.EventAms.ui.event;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.core.util.Pair;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.taltanor.android.job.EventAms.MyApplication;
import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.database.DBAdapter;
import jp.taltanor.android.job.EventAms.misc.ApiTask;
import jp.taltanor.android.job.EventAms.misc.Constants;
import jp.taltanor.android.job.EventAms.model.UserEvent;
import jp.taltanor.android.job.EventAms.ui.common.activity.EventDataBaseActivity;
import jp.taltanor.android.job.EventAms.ui.common.adapter.KeyValuePairArrayAdapter;
import jp.taltanor.android.job.EventAms.ui.common.dialogfragment.SimpleDialogFragment;
import jp.taltanor.android.job.EventAms.ui.common.fragment.DefaultFragment;
import jp.taltanor.android.job.EventAms.utils.LogUtil;
import jp.taltanor.android.job.EventAms.utils.Utils;

/**イベント選択画面
 */
public class EventSelectActivityFragment extends DefaultFragment {

    /**
     * Item and dropdown layouts shared by every adapter this screen builds, both the key/value
     * adapters and the one-label placeholder adapters.
     */
    private static final int LAYOUT_SPINNER_DROPDOWN_ITEM = R.layout.my_spinner_dropdown_item;
    private static final int LAYOUT_SPINNER_ITEM = R.layout.my_spinner_item;

    /**
     * Placeholder labels, read once from the application context when the class is first loaded.
     * Each becomes the text at position 0 of its spinner, so position 0 always means nothing
     * chosen.
     */
    private static final String UNSELECTED_SPINNER_1 = MyApplication.getAppContext().getString(R.string.event_select_unselect_item_place);
    private static final String UNSELECTED_SPINNER_2 = MyApplication.getAppContext().getString(R.string.event_select_unselect_item_month);
    private static final String UNSELECTED_SPINNER_3 = MyApplication.getAppContext().getString(R.string.event_select_unselect_item_event);
    private static final String UNSELECTED_SPINNER_4 = MyApplication.getAppContext().getString(R.string.event_select_unselect_item_date);
    private static final String UNSELECTED_SPINNER_5 = MyApplication.getAppContext().getString(R.string.event_select_unselect_item_area);

    /**
     * Enabled only by the area spinner branch of the selection listener; every other path that
     * changes a selection disables it again.
     */
    private Button mButtonDone;

    /**
     * Progress dialog made in the download's onPreExecute. It stays null until a download starts,
     * and it is dismissed on success, on failure and in onDestroy.
     */
    private Dialog mDialog;

    public EventSelectActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_event_select, container, false);
        setRootView(v);

        // タイトル設定
        setHeaderTitle(getString(R.string.title_activity_event_select));

        // 完了ボタン
        mButtonDone = (Button) v.findViewById(R.id.button_event_select_done);
        // Starts disabled because no spinner holds a real selection yet.
        mButtonDone.setEnabled(false);

        // スピナー
        initSpinner(v);

        // 現在時刻
        Calendar referenceTime = Calendar.getInstance(Utils.getDefaultLocale());

        // Time of the last successful master replace, written after eventMasterReplaceFromTsv
        // succeeds in requestApiEventMaster.
        long timeMillisEvent = DBAdapter.getInstance().getConstValueEventMasterTimeStamp();

        // マスタダウンロードのタイムスタンプ
        Calendar masterDownloadTime = Calendar.getInstance(Utils.getDefaultLocale());
        masterDownloadTime.setTimeInMillis(timeMillisEvent);

        // 直近の8:00を基準時刻にします。
        int year = referenceTime.get(Calendar.YEAR);
        int month = referenceTime.get(Calendar.MONTH);
        int day = referenceTime.get(Calendar.DAY_OF_MONTH);
        int hour = referenceTime.get(Calendar.HOUR_OF_DAY);
        // clear() wipes the time fields, so the set(year, month, day) call that follows yields
        // that day's 0:00 before the hour is moved to 8.
        referenceTime.clear();
        referenceTime.set(year, month, day);
        // 8:00になる前は昨日にすることで一日前であることを実現します。
        if (hour < 8) {
            referenceTime.add(Calendar.DAY_OF_MONTH, -1);
        }
        // Worked example: at 7:30 on the 10th the reference is 8:00 on the 9th; at 9:15 on the
        // 10th it is 8:00 on the 10th. A master saved at 8:05 on the 10th therefore counts as
        // fresh until 8:00 on the 11th.
        referenceTime.set(Calendar.HOUR_OF_DAY, 8);
        LogUtil.d(referenceTime.toString());

        // マスタダウンロードのタイムスタンプが基準時刻より古い場合はAPIを再実行。
        if (masterDownloadTime.compareTo(referenceTime) < 0) {
            // APIを実行
            requestApiEventMaster();
        }
        else {
            // データーが古くないからスピナーにDBからデータを取ってきてセットする
            initSpinnerData();
        }

        // The view is returned while a download may still be running. In that case the spinners
        // are filled later, from the worker thread's posted runnable or from onApiFailure.
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        // The click listener is attached here instead of in onCreateView. It is the same instance
        // on every resume, so attaching it again does no harm.
        super.onResume();

        // イベント登録画面に遷移
        mButtonDone.setOnClickListener(onClickListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The check is needed because mDialog stays null when no download was started. Dismissing
        // here keeps the progress dialog from outliving the screen, and the isAdded checks in the
        // download callbacks rely on this.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    // 完了ボタンのリスナー
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        // A disabled button receives no clicks, so this runs only after a real area has been
        // chosen.
        @Override
        public void onClick(View v) {

            // Reads the second element of all five selected pairs and asks the DB for the exact
            // matching event.
            UserEvent event = getCurrentEvent();
            // A null result means the DB has no row for the chosen combination, and a database
            // failure dialog is shown instead of navigating.
            if (event != null) {

                // The parser uses the default locale and time zone, the same zone calToday uses
                // below, so the two calendars compare consistently.
                SimpleDateFormat sdf = new SimpleDateFormat(UserEvent.EVENT_DATE_FORMAT);

                // A date that is null or fails to parse throws into the empty catch below, so the
                // click then ends with no dialog and no navigation.
                try {
                    // 選択されているイベントの日付
                    Date date = sdf.parse(event.eventDate);
                    Calendar eventCal = Calendar.getInstance(Utils.getDefaultLocale());
                    eventCal.setTimeInMillis(date.getTime());

                    // 本日の0：00
                    Calendar calToday = Calendar.getInstance(Utils.getDefaultLocale());
                    int year = calToday.get(Calendar.YEAR);
                    int month = calToday.get(Calendar.MONTH);
                    int day = calToday.get(Calendar.DAY_OF_MONTH);
                    // clear() drops the time of day, so calToday is today's 0:00 in the default time
                    // zone. SimpleDateFormat parses into the same zone.
                    calToday.clear();
                    calToday.set(year, month, day);

                    // もし今日より過去を選択した場合にポップアップを表示します。
                    if (eventCal.compareTo(calToday) < 0) {
                        // The positive button still goes on to the confirm screen with the chosen
                        // event; the negative callback is empty, so the user stays on this screen
                        // to choose again.
                        SimpleDialogFragment.newInstance(
                                null,
                                getString(R.string.dialog_alert_regist_event_date),
                                getString(R.string.dialog_back),
                                getString(R.string.dialog_ok),
                                new SimpleDialogFragment.Callbacks() {
                                    @Override
                                    public void onPositive(SimpleDialogFragment dialog, DialogInterface dialogInterface, int which) {
                                        // イベント確認画面に遷移
                                        EventDataBaseActivity.builder(getActivity(), EventSelectConfirmActivity.class)
                                                .setEventData(event)
                                                .start();
                                    }
                                    @Override
                                    public void onNegative(SimpleDialogFragment dialog, DialogInterface dialogInterface, int which) {
                                    }
                                }
                        ).show(getFragmentManager(), "request");  // 戻るポップアップを表示
                    }
                    else {
                        // イベント確認画面に遷移
                        EventDataBaseActivity.builder(getActivity(), EventSelectConfirmActivity.class)
                                .setEventData(event)
                                .start();
                    }
                }
                catch (Exception e) {
                    // 日付のフォーマットがおかしい
                }
            }
            else {
                // イベントマスタにイベント情報が無い場合
                DBAdapter.newDialogFailedToWriteDatabaseShow(getFragmentManager(), null);
            }
        }
    };

    /**イベントマスタのデータダウンロード */
    private void requestApiEventMaster() {

        // With no URL configured, nothing is downloaded, no progress dialog is made, and the
        // spinners are filled from the master already in the DB.
        String url = Constants.API_EVENTMASTER;
        if (TextUtils.isEmpty(url)) {
            LogUtil.e("API url is empty!");
            initSpinnerData();
            return;
        }

        // An anonymous ApiTask subclass carries the request. Its callbacks show the progress
        // dialog, write the result to the DB and refill the spinners.
        ApiTask apiTask = new ApiTask(url){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The new dialog is kept in the field so the success path, the failure path and
                // onDestroy can dismiss the same one.
                mDialog = Utils.getDialog(getActivity());
                mDialog.show();
            }
            @Override
            protected void onPostExecute(Object o) {
                // An answer that arrives after the screen was left is dropped; onDestroy has
                // dismissed the dialog.
                if (isAdded()) {
                    super.onPostExecute(o);
                }
            }
            @Override
            public void onApiSuccess(int statusCode, final String tsv) {
                // The body is tab-separated text that is handed unchanged to the DB replace below.
                super.onApiSuccess(statusCode, tsv);
                LogUtil.d("response : " + statusCode + ", \n" + tsv);

                // The DB replace runs off the UI thread. Every UI change after it is posted back
                // through runOnUiThread, and made only while the screen is still there.
                final Activity activity = getActivity();
                // The activity is captured on the UI thread before the worker starts, because
                // getActivity() returns null once the fragment is detached. The worker then posts
                // its UI work through this reference.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // DBの置き換え
                        if (DBAdapter.getInstance().eventMasterReplaceFromTsv(tsv)) {
                            // DBの置き換えに成功したら最後にダウンロードした時間を更新
                            DBAdapter.getInstance().setConstValueEventMasterTimeStamp(System.currentTimeMillis());
                        }
                        else {
                            // Posted when the replace fails. The timestamp is not updated in that
                            // case, so the next visit to this screen downloads again.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        ApiTask.apiDialogFailedToJsonParse(getActivity(), getFragmentManager());
                                    }
                                }
                            });
                        }

                        // Posted after either outcome of the replace. After a failure, both the
                        // error dialog and this refill run, and the spinners show whatever the DB
                        // still holds.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dismiss happens before the isAdded check, so the progress
                                // dialog is closed even if the screen has already been left.
                                mDialog.dismiss();

                                // スピナーにデータをセットします。
                                if (isAdded()) {
                                    initSpinnerData();
                                }
                            }
                        });
                    }
                });
                // onApiSuccess returns at once; the progress dialog stays up until the posted
                // runnable dismisses it.
                thread.start();
            }
            @Override
            public void onApiFailure(int statusCode, String body) {
                super.onApiFailure(statusCode, body);
                LogUtil.d("response : " + statusCode + ", " + body);

                // On failure the stored timestamp is left unchanged, so the next time the screen
                // opens the download is attempted again.
                mDialog.dismiss();

                // イベントマスタのデータダウンロード失敗したけど、今あるデータで動けるようにスピナーにデータをセットします。
                initSpinnerData();
            }
        };
        // Starts the request; onPreExecute shows the progress dialog first.
        apiTask.execute();
    }

    /**スピナーを生成 */
    private Spinner _spinner1 = null, _spinner2 = null;
    /**
     * The five spinner fields stay null until initSpinner runs in onCreateView. Every other method
     * here assumes they are set.
     */
    private Spinner _spinner3 = null, _spinner4 = null;
    private Spinner _spinner5 = null;
    /**
     * One listener serves all five spinners and branches on the view id. Picking an item at one
     * level refills the next level from the DB using every choice above it, then resets each level
     * below to a disabled placeholder and disables the done button.
     */
    private AdapterView.OnItemSelectedListener _spinnerOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            LogUtil.d("onItemSelected: " + parent.getId());

            // The case ids must match the views looked up in initSpinner; a spinner with another
            // id falls through the switch and nothing happens.
            switch (parent.getId()) {
                case R.id.spinner_event_select_1:
                    // Position 0 is the inserted placeholder, so choosing it empties and disables
                    // the month spinner instead of querying the DB.
                    if (position == 0) {
                        _spinner2.setAdapter(unselectedSpinnerAdapter(UNSELECTED_SPINNER_2));
                        _spinner2.setEnabled(false);
                    }
                    else {
                        // 選択されている開催場所
                        String place = (String)((Pair)_spinner1.getSelectedItem()).second;
                        // イベントマスタから開催月のデータ 取得
                        ArrayList<Pair<String,String>> dates = DBAdapter.getInstance().eventMasterGetMonths(place);
                        LogUtil.d("dates(\"" + place + "\") : " + new Gson().toJson(dates));
                        // 先頭になります。
                        dates.add(0, new Pair<String, String>("-1", UNSELECTED_SPINNER_2));
                        // スピナーにデータをセットする
                        KeyValuePairArrayAdapter adapter = new KeyValuePairArrayAdapter(getActivity(), LAYOUT_SPINNER_ITEM);
                        adapter.setDropDownViewResource(LAYOUT_SPINNER_DROPDOWN_ITEM);
                        adapter.addAll(dates);
                        _spinner2.setAdapter(adapter);
                        _spinner2.setEnabled(true);
                    }
                    // Whatever was picked for place, every level below month goes back to its
                    // placeholder. Example: changing the place from one venue to another refills
                    // month and clears event, date and area.
                    _spinner3.setAdapter(unselectedSpinnerAdapter(UNSELECTED_SPINNER_3));
                    _spinner3.setEnabled(false);
                    _spinner4.setAdapter(unselectedSpinnerAdapter(UNSELECTED_SPINNER_4));
                    _spinner4.setEnabled(false);
                    _spinner5.setAdapter(unselectedSpinnerAdapter(UNSELECTED_SPINNER_5));
                    _spinner5.setEnabled(false);
                    mButtonDone.setEnabled(false);
                    break;
                case R.id.spinner_event_select_2:
                    // Choosing the month placeholder disables only the event spinner here; the
                    // date and area resets below run in both branches.
                    if (position == 0) {
                        _spinner3.setAdapter(unselectedSpinnerAdapter(UNSELECTED_SPINNER_3));
                        _spinner3.setEnabled(false);
                    }
                    else {
                        // 選択されている開催場所
                        String place = (String)((Pair)_spinner1.getSelectedItem()).second;
                        // 選択されている開催月
                        String month = (String)((Pair)_spinner2.getSelectedItem()).second;
                        // イベントマスタからイベントのデータ 取得
                        ArrayList<Pair<Integer,String>> events = DBAdapter.getInstance().eventMasterGetEvents(place, month);
                        LogUtil.d("events(\"" + place + "\", \"" + month + "\") : " + new Gson().toJson(events));
                        // 先頭になります。
                        events.add(0, new Pair<Integer, String>(-1, UNSELECTED_SPINNER_3));
                        // スピナーにデータをセットする
                        KeyValuePairArrayAdapter adapter = new KeyValuePairArrayAdapter(getActivity(), LAYOUT_SPINNER_ITEM);
                        adapter.setDropDownViewResource(LAYOUT_SPINNER_DROPDOWN_ITEM);
                        adapter.addAll(events);
                        _spinner3.setAdapter(adapter);
                        _spinner3.setEnabled(true);
                    }
                    _spinner4.setAdapter(unselectedSpinnerAdapter(UNSELECTED_SPINNER_4));
                    _spinner4.setEnabled(false);
                    _spinner5.setAdapter(unselectedSpinnerAdapter(UNSELECTED_SPINNER_5));
                    _spinner5.setEnabled(false);
                    // Disabled again because area has just been reset to its placeholder.
                    mButtonDone.setEnabled(false);
                    break;
                case R.id.spinner_event_select_3:
                    if (position == 0) {
                        _spinner4.setAdapter(unselectedSpinnerAdapter(UNSELECTED_SPINNER_4));
                        _spinner4.setEnabled(false);
                    }
                    else {
                        // 選択されている開催場所
                        String place = (String)((Pair)_spinner1.getSelectedItem()).second;
                        // 選択されている開催月
                        String month = (String)((Pair)_spinner2.getSelectedItem()).second;
                        // 選択されているイベント
                        String event = (String)((Pair)_spinner3.getSelectedItem()).second;
                        // イベントマスタから開催日のデータ 取得
                        ArrayList<Pair<String,String>> dates = DBAdapter.getInstance().eventMasterGetDates(place, month, event);
                        LogUtil.d("dates(\"" + place + "\", \"" + month + "\", \"" + event + "\") : " + new Gson().toJson(dates));
                        // 先頭になります。
                        dates.add(0, new Pair<String, String>("-1", UNSELECTED_SPINNER_4));
                        // スピナーにデータをセットする
                        KeyValuePairArrayAdapter adapter = new KeyValuePairArrayAdapter(getActivity(), LAYOUT_SPINNER_ITEM);
                        adapter.setDropDownViewResource(LAYOUT_SPINNER_DROPDOWN_ITEM);
                        adapter.addAll(dates);
                        _spinner4.setAdapter(adapter);
                        _spinner4.setEnabled(true);
                    }
                    _spinner5.setAdapter(unselectedSpinnerAdapter(UNSELECTED_SPINNER_5));
                    _spinner5.setEnabled(false);
                    // A new event choice always clears area, so a complete selection has to be
                    // made again before done is allowed.
                    mButtonDone.setEnabled(false);
                    break;
                case R.id.spinner_event_select_4:
                    if (position == 0) {
                        _spinner5.setAdapter(unselectedSpinnerAdapter(UNSELECTED_SPINNER_5));
                        _spinner5.setEnabled(false);
                    }
                    else {
                        // 選択されている開催場所
                        String place = (String)((Pair)_spinner1.getSelectedItem()).second;
                        // 選択されている開催月
                        String month = (String)((Pair)_spinner2.getSelectedItem()).second;
                        // 選択されているイベント
                        String event = (String)((Pair)_spinner3.getSelectedItem()).second;
                        // 選択されている開催日
                        String date = (String)((Pair)_spinner4.getSelectedItem()).second;
                        // イベントマスタから開催エリアのデータ 取得
                        ArrayList<Pair<Integer,String>> areas = DBAdapter.getInstance().eventMasterGetAreas(place, month, event, date);
                        LogUtil.d("areas(\"" + place + "\", \"" + month + "\", " + event + "\", \"" + date + "\") : " + new Gson().toJson(areas));
                        // 先頭になります。
                        areas.add(0, new Pair<Integer, String>(-1, UNSELECTED_SPINNER_5));
                        // スピナーにデータをセットする
                        KeyValuePairArrayAdapter adapter = new KeyValuePairArrayAdapter(getActivity(), LAYOUT_SPINNER_ITEM);
                        adapter.setDropDownViewResource(LAYOUT_SPINNER_DROPDOWN_ITEM);
                        adapter.addAll(areas);
                        _spinner5.setAdapter(adapter);
                        _spinner5.setEnabled(true);
                    }
                    // The area spinner now shows the placeholder or a fresh list at position 0, so
                    // done stays off until a real area is picked.
                    mButtonDone.setEnabled(false);
                    break;
                // This is the only place the done button is ever enabled, and only when a real
                // area (position other than 0) is chosen.
                case R.id.spinner_event_select_5:
                    if (position == 0) {
                        mButtonDone.setEnabled(false);
                    }
                    else {
                        mButtonDone.setEnabled(true);
                    }
                    break;
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Only logged; the spinner states and the done button stay as they were.
            LogUtil.d("onNothingSelected: " + parent.getId());
        }
    };

    /**スピナーの初期化 */
    private void initSpinner(View v) {

        // Must run before initSpinnerData or any selection event, since both read and write these
        // fields.
        _spinner1 = (Spinner) v.findViewById(R.id.spinner_event_select_1);
        _spinner2 = (Spinner) v.findViewById(R.id.spinner_event_select_2);
        _spinner3 = (Spinner) v.findViewById(R.id.spinner_event_select_3);
        _spinner4 = (Spinner) v.findViewById(R.id.spinner_event_select_4);
        _spinner5 = (Spinner) v.findViewById(R.id.spinner_event_select_5);

        // The same listener instance is attached to all five spinners and tells them apart by view
        // id.
        _spinner1.setOnItemSelectedListener(_spinnerOnItemSelectedListener);
        _spinner2.setOnItemSelectedListener(_spinnerOnItemSelectedListener);
        _spinner3.setOnItemSelectedListener(_spinnerOnItemSelectedListener);
        _spinner4.setOnItemSelectedListener(_spinnerOnItemSelectedListener);
        _spinner5.setOnItemSelectedListener(_spinnerOnItemSelectedListener);
    }

    /**未選択状態のspinnerにセットするAdapterを構築 */
    private ArrayAdapter unselectedSpinnerAdapter(final String label) {
        ArrayList<String> array = new ArrayList<>();
        array.add(0, label);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),LAYOUT_SPINNER_ITEM);
        adapter.setDropDownViewResource(LAYOUT_SPINNER_DROPDOWN_ITEM);
        adapter.addAll(array);
        return adapter;
    }

    /**スピナーの初期化（初期データをセット）*/
    private void initSpinnerData() {
        // Fills the top level from the DB. It runs after a fresh check, after a download succeeds
        // or fails, and when no URL is set.
        ArrayList<Pair<Integer,String>> places = DBAdapter.getInstance().eventMasterGetPlaces();
        LogUtil.d("places : " + new Gson().toJson(places));
        // With no places, the place spinner is disabled and a dialog tells the user, so nothing
        // can be selected and done stays disabled.
        if (places.size() == 0) {
            _spinner1.setAdapter(unselectedSpinnerAdapter(UNSELECTED_SPINNER_1));
            _spinner1.setEnabled(false);
            SimpleDialogFragment.newInstance(
                    null,
                    getString(R.string.dialog_event_select_empty),
                    getString(R.string.dialog_ok)
            ).show(getFragmentManager(), null);
        }
        else {
            // 開催場所のスピナーにデータをセット
            places.add(0, new Pair<Integer, String>(-1, UNSELECTED_SPINNER_1));
            // Here the list holds the placeholder pair at index 0, followed by every place from
            // the DB.
            KeyValuePairArrayAdapter adapter = new KeyValuePairArrayAdapter(getActivity(), LAYOUT_SPINNER_ITEM);
            adapter.setDropDownViewResource(LAYOUT_SPINNER_DROPDOWN_ITEM);
            adapter.addAll(places);
            _spinner1.setAdapter(adapter);
            _spinner1.setEnabled(true);
        }

        // 他のスピナーは未選択状態にします。
        _spinner2.setAdapter(unselectedSpinnerAdapter(UNSELECTED_SPINNER_2));
        _spinner2.setEnabled(false);
        _spinner3.setAdapter(unselectedSpinnerAdapter(UNSELECTED_SPINNER_3));
        _spinner3.setEnabled(false);
        _spinner4.setAdapter(unselectedSpinnerAdapter(UNSELECTED_SPINNER_4));
        _spinner4.setEnabled(false);
        _spinner5.setAdapter(unselectedSpinnerAdapter(UNSELECTED_SPINNER_5));
        _spinner5.setEnabled(false);

        // 項目が未選択の状態なので完了ボタンを無効化
        mButtonDone.setEnabled(false);
    }

    /**DBから現在選択中のイベント情報を取得*/
    private UserEvent getCurrentEvent() {

        // 選択されている開催場所
        String place = (String)((Pair)_spinner1.getSelectedItem()).second;
        // 選択されている開催月
        String month = (String)((Pair)_spinner2.getSelectedItem()).second;
        // 選択されているイベント
        String event = (String)((Pair)_spinner3.getSelectedItem()).second;
        // 選択されている開催日
        String date = (String)((Pair)_spinner4.getSelectedItem()).second;
        // 選択されている開催エリア
        String area = (String)((Pair)_spinner5.getSelectedItem()).second;

        // イベントマスタから選択中のイベントを取得
        return DBAdapter.getInstance().eventMasterSelectWithSpinner(place, month, event, date, area);
    }
}
