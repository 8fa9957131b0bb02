/*
 * Drives a four-level cascade of drop-down lists (month, date, category, event name) for choosing
 * a company event, then opens a confirmation screen for the chosen event. On each resume it posts
 * the login's corp ID to the event-master API and stores a successful reply in the local database.
 * Every later list is filled from that database using the choices above it. The selected* fields
 * remember the user's choices so a reload can restore the month list. A login screen returning
 * without success sets a flag that makes the next resume skip the API call.
 */
package jp.taltanor.android.job.EventAms.ui.event;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.google.gson.JsonSyntaxException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.taltanor.android.job.EventAms.MyApplication;
import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.database.DBAdapter;
import jp.taltanor.android.job.EventAms.misc.ApiTask;
import jp.taltanor.android.job.EventAms.misc.Constants;
import jp.taltanor.android.job.EventAms.model.ApiResponseCompanyEvents;
import jp.taltanor.android.job.EventAms.model.UserEvent;
import jp.taltanor.android.job.EventAms.ui.common.activity.EventDataBaseActivity;
import jp.taltanor.android.job.EventAms.ui.common.adapter.KeyValuePairArrayAdapter;
import jp.taltanor.android.job.EventAms.ui.common.dialogfragment.SimpleDialogFragment;
import jp.taltanor.android.job.EventAms.ui.common.fragment.DefaultFragment;
import jp.taltanor.android.job.EventAms.ui.first.LoginActivity;
import jp.taltanor.android.job.EventAms.utils.LogUtil;
import jp.taltanor.android.job.EventAms.utils.Utils;

/**
 * イベント登録/参加済イベント登録　イベント選択Fragment
 */
public class CompanyEventSelectActivityFragment extends DefaultFragment {

    /**
     * Layouts shared by every spinner adapter here, both the placeholder adapters and the
     * key/value adapters.
     */
    private static final int LAYOUT_SPINNER_ITEM = R.layout.my_spinner_item;
    private static final int LAYOUT_SPINNER_DROPDOWN_ITEM = R.layout.my_spinner_dropdown_item;

    /**
     * Placeholder labels for each level, resolved once from the application context when the class
     * loads. Each is shown at position 0 of its spinner, or alone in a disabled spinner.
     */
    private static final String UNSELECTED_SPINNER_1 = MyApplication.getAppContext()
            .getString(R.string.company_event_select_unselect_item_place);
    private static final String UNSELECTED_SPINNER_2 = MyApplication.getAppContext()
            .getString(R.string.company_event_select_unselect_item_month);
    private static final String UNSELECTED_SPINNER_3 = MyApplication.getAppContext()
            .getString(R.string.company_event_select_unselect_item_event);
    private static final String UNSELECTED_SPINNER_4 = MyApplication.getAppContext()
            .getString(R.string.company_event_select_unselect_item_date);

    /**
     * Read once when the fragment is constructed; its login_corpId becomes the API request body in
     * onResume.
     */
    private DBAdapter.LoginInfo mLoginInfo = DBAdapter.getInstance().getLoginInfo();

    private Dialog mDialog;
    private Button mButtonDone;
    /**
     * Text of the last chosen month, date, category and event name. Choosing a different value at
     * one level nulls the fields below it, so only a choice that is unchanged or re-selected is
     * restored.
     */
    private String selectedMonth;
    private String selectedDate;
    private String selectedCtg;
    private String selectedName;
    /**
     * Set by onActivityResult and cleared by the next onResume, so that resume skips one API
     * reload.
     */
    private boolean calledOnActivityResult;
    /**
     * Single-entry map serialized to JSON as the request body. put overwrites the same key each
     * resume, so it never grows.
     */
    private Map<String,String> corpId = new HashMap<>();

    private ApiResponseCompanyEvents apiResponseCompanyEvents;

    /**
     * Request code matched in onActivityResult to recognise the return from the login screen.
     */
    private static final int REQUESTCODE_LOGIN = 4369;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_company_event_select_activity, container, false);
        setRootView(rootView);

        setHeaderTitle(getString(R.string.title_activity_company_event_select));

        mButtonDone = (Button) rootView.findViewById(R.id.button_company_event_select_done);
        // Starts disabled; only choosing a real item in the fourth spinner enables it.
        mButtonDone.setEnabled(false);

        // Clears any earlier choices because the view is being rebuilt; initSpinnerData then
        // starts from an unselected month.
        selectedMonth = null;
        selectedDate = null;
        selectedCtg = null;
        selectedName = null;

        calledOnActivityResult = false;

        initSpinner(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The click listener is attached here rather than in onCreateView, so it is set again on
        // every resume.
        mButtonDone.setOnClickListener(mOnClickListener);

        // onActivityResult runs before this resume when returning from login, and it has already
        // filled the spinners from the local database.
        if (calledOnActivityResult) {
            // ログイン画面から戻った場合は再ロードしない
            calledOnActivityResult = false;
            return;
        }

        corpId.put("corpId", mLoginInfo.login_corpId);
        // Produces a JSON object whose only key is corpId, for example {"corpId":"123"} when
        // login_corpId is "123".
        String corpIdStr = new Gson().toJson(corpId);

        // イベントマスタ一覧を読込（API）
        requestApiEventMaster(corpIdStr);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Covers the fragment being destroyed while the API loading dialog is still showing.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Spinners 1 to 4 hold month, date, category and event name in that order. Each level is
     * filled only after the level above has a real choice.
     */
    private Spinner _spinner1 = null;
    private Spinner _spinner2 = null;
    private Spinner _spinner3 = null;
    private Spinner _spinner4 = null;

    /**
     * Spinnerを初期化する
     */
    private void initSpinner(View root) {
        _spinner1 = (Spinner) root.findViewById(R.id.spinner_company_event_select_1);
        _spinner2 = (Spinner) root.findViewById(R.id.spinner_company_event_select_2);
        _spinner3 = (Spinner) root.findViewById(R.id.spinner_company_event_select_3);
        _spinner4 = (Spinner) root.findViewById(R.id.spinner_company_event_select_4);

        // Spinnerのアイテムが選択された時に呼び出されるコールバックリスナーを登録する
        _spinner1.setOnItemSelectedListener(_spinnerOnItemSelectedListener);
        // All four spinners share one listener, which tells them apart by view ID in
        // onItemSelected.
        _spinner2.setOnItemSelectedListener(_spinnerOnItemSelectedListener);
        _spinner3.setOnItemSelectedListener(_spinnerOnItemSelectedListener);
        _spinner4.setOnItemSelectedListener(_spinnerOnItemSelectedListener);
    }

    /**
     * Spinnerのアイテム選択リスナー
     */
    private AdapterView.OnItemSelectedListener _spinnerOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        // Position 0 is always the placeholder, so it means "nothing chosen". A change at one
        // level rebuilds the list just below it and resets every deeper level to its disabled
        // placeholder. The done button is enabled only by a real choice in spinner 4.
        @Override
        public void onItemSelected(final AdapterView<?> parent, View view, int position, long id) {
            LogUtil.d("onItemSelected: " + parent.getId());
            // Casts to Pair read the display text from .second. The key is the first element,
            // which is "-1" or -1 for placeholders.
            switch (parent.getId()) {
                case R.id.spinner_company_event_select_1: {       // 開催月選択
                    // With no month chosen, the date list falls back to a disabled placeholder.
                    // The category and event levels are reset after the if/else.
                    if (position == 0) { // 未選択となった場合
                        _spinner2.setAdapter(unselectedSpinnerAdapter(UNSELECTED_SPINNER_2));
                        _spinner2.setEnabled(false);
                    } else { // 何れか選択状態になった場合
                        // アイテム選択
                        String month = ((Pair<String, String>) parent.getSelectedItem()).second;

                        // 過去選択したアイテムと異なる場合はリセットする
                        if (selectedMonth != null) {
                            // A different month invalidates the remembered date, category and
                            // name. Picking the same month again keeps them so the date can be
                            // restored.
                            if (!selectedMonth.equals(month)) {
                                selectedMonth = month;
                                selectedDate = null;
                                selectedCtg = null;
                                selectedName = null;
                            }
                        } else {
                            // First month choice: nothing deeper can be remembered yet.
                            selectedMonth = month;
                            selectedDate = null;
                            selectedCtg = null;
                            selectedName = null;
                        }

                        // 再選択対応
                        String rememberedDate = selectedDate;

                        // 開催日一覧の取得
                        ArrayList<Pair<String, String>> dates = DBAdapter.getInstance().companyEventMasterGetDates(month);

                        LogUtil.d("dates(\"" + month + "\") : " + new Gson().toJson(dates));

                        // The placeholder is inserted at index 0 with key "-1", which shifts every
                        // real date to position index+1.
                        dates.add(0, new Pair<>("-1", UNSELECTED_SPINNER_2));

                        // KeyValuePairArrayAdapter holds Pair items; its rendering is not shown
                        // here.
                        KeyValuePairArrayAdapter adapter = new KeyValuePairArrayAdapter(getActivity(), LAYOUT_SPINNER_ITEM);
                        adapter.setDropDownViewResource(LAYOUT_SPINNER_DROPDOWN_ITEM);
                        adapter.addAll(dates);

                        _spinner2.setAdapter(adapter);
                        _spinner2.setEnabled(true);

                        // Non-null only when the same month was picked again. The loop re-queries
                        // the dates without the placeholder, so counting starts at 1. For example,
                        // with dates [A, B, C] and remembered B, it checks A (position becomes 2),
                        // then matches B and selects position 2.
                        if (selectedDate != null) {
                            int spinnerPosition = 1;
                            ArrayList<Pair<String, String>> datesList = DBAdapter.getInstance().companyEventMasterGetDates(month);
                            for (Pair<String, String> pair : datesList) {
                                if (pair.second.equals(rememberedDate)) {
                                    _spinner2.setSelection(spinnerPosition);
                                    break;
                                }
                                spinnerPosition += 1;
                            }
                        }
                    }

                    // Reached for both branches. Any month change disables category, event and the
                    // done button until the user works down the levels again.
                    _spinner3.setAdapter(unselectedSpinnerAdapter(UNSELECTED_SPINNER_3));
                    _spinner3.setEnabled(false);
                    _spinner4.setAdapter(unselectedSpinnerAdapter(UNSELECTED_SPINNER_4));
                    _spinner4.setEnabled(false);
                    mButtonDone.setEnabled(false);

                    break;
                }
                case R.id.spinner_company_event_select_2: {       // 開催日選択
                    // Same pattern as the month case, one level down: position 0 leaves the
                    // category list as a disabled placeholder.
                    if (position == 0) { // 未選択となった場合
                        _spinner3.setAdapter(unselectedSpinnerAdapter(UNSELECTED_SPINNER_3));
                        _spinner3.setEnabled(false);
                    } else { // 何れか選択状態になった場合
                        // アイテム選択
                        String month = ((Pair<String, String>) _spinner1.getSelectedItem()).second;
                        // Month and date are read from the spinners themselves, not from the
                        // selected* fields, so the query always matches what is on screen.
                        String date = ((Pair<String, String>) _spinner2.getSelectedItem()).second;

                        // A new date clears the remembered category and name; the same date keeps
                        // them for restoring.
                        if (selectedDate != null) {
                            if (!selectedDate.equals(date)) {
                                selectedDate = date;
                                selectedCtg = null;
                                selectedName = null;
                            }
                        } else {
                            selectedDate = date;
                            selectedCtg = null;
                            selectedName = null;
                        }

                        // Saved before building the list, because selectedCtg is the only signal
                        // whether a restore is wanted.
                        String rememberedCtg = selectedCtg;

                        // カテゴリ一覧の取得
                        ArrayList<Pair<Integer, String>> categories = DBAdapter.getInstance().companyEventMasterGetCategories(month, date);

                        LogUtil.d("events(\"" + month + "\", \"" + date + "\") : " + new Gson().toJson(categories));

                        // Category keys are Integers, so this placeholder uses -1 rather than
                        // "-1". Later code only reads .second, the String.
                        categories.add(0, new Pair<>(-1, UNSELECTED_SPINNER_3));

                        KeyValuePairArrayAdapter adapter = new KeyValuePairArrayAdapter(getActivity(), LAYOUT_SPINNER_ITEM);
                        adapter.setDropDownViewResource(LAYOUT_SPINNER_DROPDOWN_ITEM);
                        adapter.addAll(categories);

                        _spinner3.setAdapter(adapter);
                        _spinner3.setEnabled(true);

                        // Searches the re-queried category list, starting at position 1 to skip
                        // the placeholder, and selects the first name equal to the remembered
                        // category.
                        if (selectedCtg != null) {
                            int spinnerPosition = 1;
                            ArrayList<Pair<Integer, String>> categoryList = DBAdapter.getInstance().companyEventMasterGetCategories(month, date);
                            for (Pair<Integer, String> pair : categoryList) {
                                if (pair.second.equals(rememberedCtg)) {
                                    _spinner3.setSelection(spinnerPosition);
                                    break;
                                }
                                spinnerPosition += 1;
                            }
                        }
                    }

                    // Whatever happened at the date level, the event list and done button go back
                    // to the unselected state.
                    _spinner4.setAdapter(unselectedSpinnerAdapter(UNSELECTED_SPINNER_4));
                    _spinner4.setEnabled(false);
                    mButtonDone.setEnabled(false);

                    break;
                }
                case R.id.spinner_company_event_select_3: {       // カテゴリ選択
                    // Position 0 disables only the event list; the done button is disabled after
                    // the if/else.
                    if (position == 0) { // 未選択となった場合
                        _spinner4.setAdapter(unselectedSpinnerAdapter(UNSELECTED_SPINNER_4));
                        _spinner4.setEnabled(false);
                    } else { // 何れか選択状態になった場合
                        // アイテム選択
                        String month = ((Pair<String, String>) _spinner1.getSelectedItem()).second;
                        String date = ((Pair<String, String>) _spinner2.getSelectedItem()).second;
                        // The category is read through a Pair<String, String> cast, but only
                        // .second, the display text, is used, which is what the event query takes.
                        String category = ((Pair<String, String>) _spinner3.getSelectedItem()).second;

                        // A new category clears only the remembered event name.
                        if (selectedCtg != null) {
                            if (!selectedCtg.equals(category)) {
                                selectedCtg = category;
                                selectedName = null;
                            }
                        } else {
                            selectedCtg = category;
                            selectedName = null;
                        }

                        // 再選択対応
                        String rememberedName = selectedName;

                        // イベント名一覧の取得
                        ArrayList<Pair<String, String>> events = DBAdapter.getInstance().companyEventMasterGetEvents(month, date, category);

                        LogUtil.d("dates(\"" + month + "\", \"" + date + "\", \"" + category + "\") : " + new Gson().toJson(events));

                        // Event placeholder, with key "-1", so real event names start at position
                        // 1.
                        events.add(0, new Pair<>("-1", UNSELECTED_SPINNER_4));

                        KeyValuePairArrayAdapter adapter = new KeyValuePairArrayAdapter(getActivity(), LAYOUT_SPINNER_ITEM);
                        adapter.setDropDownViewResource(LAYOUT_SPINNER_DROPDOWN_ITEM);
                        adapter.addAll(events);

                        _spinner4.setAdapter(adapter);
                        _spinner4.setEnabled(true);

                        // Restores the remembered event name by the same 1-based scan. Note the
                        // done button below is disabled anyway, and re-enabled only if spinner 4
                        // fires its own selection.
                        if (selectedName != null) {
                            int spinnerPosition = 1;
                            ArrayList<Pair<String, String>> eventList = DBAdapter.getInstance().companyEventMasterGetEvents(month, date, category);
                            for (Pair<String, String> pair : eventList) {
                                if (pair.second.equals(rememberedName)) {
                                    _spinner4.setSelection(spinnerPosition);
                                    break;
                                }
                                spinnerPosition += 1;
                            }
                        }
                    }

                    // Any category change requires a fresh event choice before confirming.
                    mButtonDone.setEnabled(false);

                    break;
                }
                case R.id.spinner_company_event_select_4: {       // イベント名選択
                    // アイテム選択
                    if (position == 0) { // 未選択となった場合
                        // Placeholder chosen: nothing can be confirmed.
                        mButtonDone.setEnabled(false);
                    } else { // 何れか選択状態になった場合
                        // Only here is selectedName recorded. This is the one place the done
                        // button is enabled.
                        selectedName = ((Pair<String, String>) _spinner4.getSelectedItem()).second;
                        mButtonDone.setEnabled(true);
                    }

                    break;
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            LogUtil.d("onNothingSelected: " + parent.getId());
        }
    };

    /**
     * Turns the four current selections into a UserEvent and opens the confirmation screen. If the
     * event date is before today, it first asks the user to confirm.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getCurrentEvent reads all four spinners, so it relies on the button being enabled
            // only when each holds a real item.
            UserEvent event = getCurrentEvent();

            // A null event means the database lookup found nothing, which is reported with the
            // database-failure dialog.
            if (event != null) {

                // 開催日が過去日の場合は注意する
                boolean isOldDate = false;
                try {
                    // Parses eventDate with UserEvent.EVENT_DATE_FORMAT. A parse failure, or any
                    // other exception in this block, falls to the catch below and nothing is
                    // opened.
                    Date date = new SimpleDateFormat(UserEvent.EVENT_DATE_FORMAT).parse(event.eventDate);
                    Calendar eventCal = Calendar.getInstance(Utils.getDefaultLocale());
                    eventCal.setTimeInMillis(date.getTime());

                    // Builds today at 00:00:00.000 by reading year, month and day and then clear()
                    // plus set(). An event dated today therefore compares equal rather than
                    // earlier and is not treated as past.
                    Calendar cal = Calendar.getInstance(Utils.getDefaultLocale());
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    cal.clear();
                    cal.set(year, month, day);

                    // Strictly earlier than today's midnight counts as past. For example, an event
                    // at 2 days ago 10:00 is less than today 00:00, so the warning is shown.
                    if (eventCal.compareTo(cal) < 0) {
                        isOldDate = true;
                    }

                    // For a past date, the positive button continues to the confirmation screen
                    // and the negative button only closes the dialog.
                    if (isOldDate) {
                        SimpleDialogFragment.newInstance(
                                null, // Title
                                getString(R.string.dialog_alert_regist_event_date), // Message
                                getString(R.string.dialog_back), // Negative
                                getString(R.string.dialog_ok), // Positive
                                new SimpleDialogFragment.Callbacks() {
                                    @Override
                                    public void onPositive(SimpleDialogFragment f, DialogInterface dialog, int which) {
                                        // Same navigation as the non-past branch; the UserEvent is
                                        // passed via setEventData.
                                        EventDataBaseActivity.builder(getActivity(), CompanyEventSelectConfirmActivity.class)
                                                .setEventData(event)
                                                .start();
                                    }

                                    @Override
                                    public void onNegative(SimpleDialogFragment f, DialogInterface dialog, int which) {
                                        // 何もしない
                                    }
                                }
                        ).show(getFragmentManager(), "request");
                    } else {
                        EventDataBaseActivity.builder(getActivity(), CompanyEventSelectConfirmActivity.class)
                                .setEventData(event)
                                .start();
                    }
                } catch (Exception e) {
                    // 何もしない
                }

            } else {
                // Shown when getCurrentEvent returned null.
                DBAdapter.newDialogFailedToWriteDatabaseShow(getFragmentManager(), null);
            }
        }
    };

    /**
     * API通信：イベントマスタ一覧の取得
     */
    private void requestApiEventMaster(String corpIdStr) {

        // With no configured endpoint, the spinners are filled straight from whatever the local
        // database already holds.
        String url = Constants.API_COMPANY_EVENTMASTER;
        if (TextUtils.isEmpty(url)) {
            LogUtil.e("API url is empty!");
            initSpinnerData();
            return;
        }

        // The request body is the corpId JSON built in onResume. The overrides below handle the
        // loading dialog, the status of the reply, and the fallbacks to local data.
        new ApiTask(url, corpIdStr) {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The dialog is kept in mDialog so that onPostExecute, the failure and maintenance
                // paths, and onDestroy can dismiss it.
                mDialog = Utils.getDialog(getActivity());
                mDialog.show();
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                // Dismisses the dialog after the task completes, in addition to the dismiss calls
                // in the failure and maintenance handlers.
                mDialog.dismiss();
            }

            @Override
            public void onApiSuccess(int statusCode, String responseBody) {
                super.onApiSuccess(statusCode, responseBody);

                try {
                    // An empty body is turned into a JsonSyntaxException so it takes the same
                    // catch path as malformed JSON.
                    if (TextUtils.isEmpty(responseBody)) {
                        throw new JsonSyntaxException("responseData is empty!");
                    }

                    apiResponseCompanyEvents = new Gson().fromJson(responseBody, ApiResponseCompanyEvents.class);
                    // Session timeout or unauthorized: saved company events are deleted and the
                    // login screen is started for a result. Its outcome is handled in
                    // onActivityResult, and the spinners are not filled on this path.
                    if ("SESSION_TIMEOUT".equals(apiResponseCompanyEvents.getStatus())
                        || "UNAUTHORIZED".equals(apiResponseCompanyEvents.getStatus())) {
                        // セッションタイムアウト時はローカルDBをクリアしてログイン画面に戻す
                        DBAdapter.getInstance().deleteSavedCompanyEvents();                                              // DELETE
                        // Started from the fragment, so onActivityResult here receives
                        // REQUESTCODE_LOGIN.
                        Intent relogin = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(relogin, REQUESTCODE_LOGIN);

                    } else if ("SUCCESS".equals(apiResponseCompanyEvents.getStatus())) {
                        // ローカルDBを更新
                        boolean result = DBAdapter.getInstance().companyEventMasterReplaceFromJson(apiResponseCompanyEvents);

                        // The spinners are filled only if the database replace reported success;
                        // otherwise the parse-failure dialog is shown on the UI thread.
                        if (result) {
                            initSpinnerData();
                        } else {
                            // The dialog is posted through runOnUiThread; the other paths in this
                            // method call UI code directly.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    apiDialogFailedToJsonParse(getActivity(), getFragmentManager());
                                }
                            });
                        }
                    } else {
                        // ステータスがSUCCESS以外の場合はイベントのリクエストをしない
                        initSpinnerData();
                    }

                } catch (Exception e) {
                    // Any exception while parsing or storing the reply, including the empty-body
                    // case, is logged and reported with the parse-failure dialog.
                    LogUtil.printStackTrace(e);
                    apiDialogFailedToJsonParse(getActivity(), getFragmentManager());
                }
            }

            @Override
            public void onApiFailure(int statusCode, String responseBody) {
                super.onApiFailure(statusCode, responseBody);
                LogUtil.d("response : " + statusCode + ", " + responseBody);

                // The failure path dismisses the dialog itself and still shows the data already
                // saved in the local database.
                mDialog.dismiss();

                // エラー時もローカルDBからデータを復元する
                initSpinnerData();
            }

            @Override
            protected void onMaintenance() {
                super.onMaintenance();

                // Maintenance is handled like a failure: the spinners are filled from the local
                // database.
                mDialog.dismiss();

                // メンテ時もローカルDBからデータを復元する
                initSpinnerData();
            }
        }.execute();
    }

    /**
     * ログイン画面からの戻り
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a non-OK return from login is handled here. The spinners are filled from the local
        // database, whose events were deleted before login was started, and the flag stops the
        // following onResume from calling the API. An OK return sets no flag, so onResume reloads
        // from the API.
        if (requestCode == REQUESTCODE_LOGIN && resultCode != Activity.RESULT_OK) {
            // ログイン画面からOK以外で戻ってきた場合はマスタをロードしてspinnerの値をセット
            initSpinnerData();
            calledOnActivityResult = true;
        }
    }

    /**
     * Builds a single-item adapter showing only the given label, used for a level that cannot be
     * chosen yet. Its item is a plain String, not a Pair.
     */
    private ArrayAdapter unselectedSpinnerAdapter(String label) {
        ArrayList<String> list = new ArrayList<>();
        list.add(0, label);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), LAYOUT_SPINNER_ITEM);
        adapter.setDropDownViewResource(LAYOUT_SPINNER_DROPDOWN_ITEM);
        adapter.addAll(list);
        return adapter;
    }

    // 開催月一覧からSpinnerを初期化する
    private void initSpinnerData() {

        // 開催月一覧の取得
        ArrayList<Pair<String, String>> month = DBAdapter.getInstance().companyEventMasterGetMonths();

        // 選択肢の取得結果の確認
        LogUtil.d("months : " + new Gson().toJson(month));

        // No months stored: the first spinner is disabled with its placeholder and the user is
        // told there are no events to register.
        if (month.size() == 0) {
            _spinner1.setAdapter(unselectedSpinnerAdapter(UNSELECTED_SPINNER_1));
            _spinner1.setEnabled(false);                   //セレクトボックスの操作を禁止。
            // 登録イベントなしダイアログ
            SimpleDialogFragment.newInstance(
                    null, // Title
                    getString(R.string.dialog_company_event_select_empty), // Message
                    getString(R.string.dialog_ok))
                    .show(getFragmentManager(), null);
        } else {
            // Placeholder at index 0 with key "-1", so real months start at position 1.
            month.add(0, new Pair<>("-1", UNSELECTED_SPINNER_1));
            KeyValuePairArrayAdapter adapter = new KeyValuePairArrayAdapter(getActivity(), LAYOUT_SPINNER_ITEM);
            adapter.setDropDownViewResource(LAYOUT_SPINNER_DROPDOWN_ITEM);
            adapter.addAll(month);
            _spinner1.setAdapter(adapter);
            _spinner1.setEnabled(true);                     //セレクトボックスの操作を可能に。
        }

        // With no remembered month, every level below is reset to a disabled placeholder.
        // Otherwise loadSelectedItem restores the month and refills the date list.
        if (selectedMonth == null) {
            _spinner2.setAdapter(unselectedSpinnerAdapter(UNSELECTED_SPINNER_2));
            _spinner2.setEnabled(false);
            _spinner3.setAdapter(unselectedSpinnerAdapter(UNSELECTED_SPINNER_3));
            _spinner3.setEnabled(false);
            _spinner4.setAdapter(unselectedSpinnerAdapter(UNSELECTED_SPINNER_4));
            _spinner4.setEnabled(false);
            mButtonDone.setEnabled(false);
        } else {
            // Only the month is restored directly here; deeper levels depend on the selection
            // listener and the remembered fields.
            loadSelectedItem();
        }
    }

    /**
     * アイテム選択
     */
    private void loadSelectedItem() {

        LogUtil.v();
        // 開催月選択
        LogUtil.d(selectedDate);

        // Starts at 1 because position 0 of spinner 1 is the placeholder. For example, with months
        // [M1, M2] and selectedMonth M2, count becomes 2 and position 2 is selected.
        int count = 1;
        ArrayList<Pair<String, String>> list = DBAdapter.getInstance().companyEventMasterGetMonths();
        for (Pair<String, String> pair : list) {
            if (!pair.second.equals(selectedMonth)) {
                count += 1;
                continue;
            }
            // Selects the matching month; if none matches, the loop ends and the spinners are left
            // unchanged.
            _spinner1.setSelection(count);
            String month = ((Pair<String, String>) _spinner1.getSelectedItem()).second;
            // Rebuilds the date list for the restored month with its placeholder at index 0, the
            // same way the month case of the listener does.
            ArrayList<Pair<String, String>> dates = DBAdapter.getInstance().companyEventMasterGetDates(month);
            dates.add(0, new Pair<>("-1", UNSELECTED_SPINNER_2));

            KeyValuePairArrayAdapter adapter = new KeyValuePairArrayAdapter(getActivity(), LAYOUT_SPINNER_ITEM);
            adapter.setDropDownViewResource(LAYOUT_SPINNER_DROPDOWN_ITEM);
            adapter.addAll(dates);

            _spinner2.setAdapter(adapter);
            _spinner2.setEnabled(true);
            break;
        }
    }

    /**
     * Reads the text of all four spinners, so each must currently hold a Pair rather than a
     * placeholder String. The event ID is the first 10 characters of the event text, so that text
     * must be at least 10 characters long.
     */
    private UserEvent getCurrentEvent() {
        String month = ((Pair<String, String>) _spinner1.getSelectedItem()).second;
        String event = ((Pair<String, String>) _spinner4.getSelectedItem()).second;
        String date = ((Pair<String, String>) _spinner2.getSelectedItem()).second;
        String category = ((Pair<String, String>) _spinner3.getSelectedItem()).second;

        // 先頭10文字をイベントIDとして使う
        String eventId = event.substring(0, 10);
        event.substring(11);
        DBAdapter.getInstance().companyEventMasterGetPlaces(eventId);

        // Looks up the event by that 10-character ID. A null result leads onClick to show the
        // database-failure dialog.
        return DBAdapter.getInstance().companyEventMasterSelectWithSpinner(eventId);
    }
}
