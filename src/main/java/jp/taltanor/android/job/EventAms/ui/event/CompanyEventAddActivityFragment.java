/*
 * Drives a form for registering an in-house event, collecting prefecture, date, category and name,
 * and hands the chosen values to the confirmation screen as intent extras. On view creation the
 * prefecture list is read from a bundled CSV and the category list is requested from the API;
 * unless the API URL is empty, the inputs stay locked while that request runs. Picking a date,
 * bounded by the login fiscal year, refills the category spinner with only the categories whose
 * date range contains that day, and rebuilds eventAreaId so the done handler can turn the chosen
 * category name back into an id. Every spinner pick, date change and loss of focus in the name
 * field re-runs changeDoneButtonEnable, which enables the done button only when all four inputs
 * are filled.
 */
package jp.taltanor.android.job.EventAms.ui.event;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;

import jp.taltanor.android.job.EventAms.MyApplication;
import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.database.DBAdapter;
import jp.taltanor.android.job.EventAms.misc.ApiTask;
import jp.taltanor.android.job.EventAms.misc.Constants;
import jp.taltanor.android.job.EventAms.model.ApiResponseEventCategories;
import jp.taltanor.android.job.EventAms.model.EventCategory;
import jp.taltanor.android.job.EventAms.model.FiscalYear;
import jp.taltanor.android.job.EventAms.ui.common.adapter.KeyValuePairArrayAdapter;
import jp.taltanor.android.job.EventAms.ui.common.dialogfragment.SimpleDialogFragment;
import jp.taltanor.android.job.EventAms.ui.common.fragment.DefaultFragment;
import jp.taltanor.android.job.EventAms.utils.FiscalYearUtil;
import jp.taltanor.android.job.EventAms.utils.LogUtil;

/**
 * 自社説イベント登録画面
 *
 */
@SuppressWarnings(value = "Convert2Diamond")
public class CompanyEventAddActivityFragment extends DefaultFragment {

    /**
     * Parsed category response, null until onApiSuccess parses it; initCategories reads it, which
     * is why the date input is locked until the response is handled.
     */
    ApiResponseEventCategories eventCategory;

    private static final int LAYOUT_SPINNER_ITEM = R.layout.my_spinner_item;
    private static final int LAYOUT_SPINNER_DROPDOWN_ITEM = R.layout.my_spinner_dropdown_item;
    /**
     * Placeholder labels are read once, when the class loads, from the application context, and
     * are put at index 0 of the prefecture and category spinners with key -1.
     */
    private static final String UNSELECTED_SPINNER_1 = MyApplication.getAppContext().getString(R.string.company_event_add_unselect_item_place);
    private static final String UNSELECTED_SPINNER_2 = MyApplication.getAppContext().getString(R.string.company_event_add_unselect_item_area);

    private Button mButtonDone;
    private Dialog mDialog;

    /**
     * Pairs are (category name, category id), refilled by initCategories for the chosen date so
     * the done button can map the chosen label back to an id.
     */
    public ArrayList<Pair<String, String>> eventAreaId = new ArrayList<Pair<String, String>>();

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Collects the form values into extras for the confirmation screen; the done button
            // that fires this is enabled only after changeDoneButtonEnable's checks pass.
            Intent intent = new Intent(getActivity(), CompanyEventAddConfirmActivity.class);


            // Matches the chosen category label against the names stored by initCategories and
            // sends the id of the first match; if no name matches, no area id extra is added at
            // all.
            for (Pair<String, String> area: eventAreaId) {
                //「エリア」
                Pair<String, String> selectedArea = (Pair<String, String>) _spinner2.getSelectedItem();
                String eventArea = selectedArea.second;
                if(eventArea.equals(area.first)){
                    intent.putExtra(CompanyEventAddConfirmActivityFragment.EXTRA_KEY_EVENT_AREA_ID,area.second);
                    break;
                }
            }

            //「都道府県ID」
            String prefectureId = String.valueOf(((Pair<Integer, String>) _spinner1.getSelectedItem()).first);
            intent.putExtra(CompanyEventAddConfirmActivityFragment.EXTRA_KEY_EVENT_PREFECTURE_ID, prefectureId);

            //「都道府県」
            String prefectures = ((Pair<Integer, String>) _spinner1.getSelectedItem()).second;
            intent.putExtra(CompanyEventAddConfirmActivityFragment.EXTRA_KEY_EVENT_PREFECTURES, prefectures);

            //「開催日」
            String eventDate = String.valueOf(_textView.getText());
            intent.putExtra(CompanyEventAddConfirmActivityFragment.EXTRA_KEY_EVENT_DATE, eventDate);

            //「エリア」
            String area = ((Pair<Integer, String>) _spinner2.getSelectedItem()).second;
            intent.putExtra(CompanyEventAddConfirmActivityFragment.EXTRA_KEY_EVENT_AREA, area);

            //「イベント名」
            String eventName = String.valueOf(_editText.getText());
            intent.putExtra(CompanyEventAddConfirmActivityFragment.EXTRA_KEY_EVENT_NAME, eventName);

            //確認画面へ遷移
            startActivity(intent);
        }
    };

    private Spinner _spinner1 = null;

    private TextView _textView = null;

    private Spinner _spinner2 = null;

    private EditText _editText = null;

    private LinearLayout _linearLayout = null;

    /**
     * Parses the fiscal-year start and end strings in getMinDate and getMaxDate; being static, one
     * instance is shared by every fragment.
     */
    private static final SimpleDateFormat fiscalYearDateFormat = new SimpleDateFormat(FiscalYear.DATA_FORMAT);

    private AdapterView.OnItemSelectedListener _spinnerOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // A pick in either spinner re-checks the done button and drops focus from the name
            // field, whose focus listener then hides the keyboard.
            changeDoneButtonEnable();
            _editText.clearFocus();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private View.OnClickListener _textViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // キーボードが表示されていた場合は消す

            _editText.clearFocus();

            // When no date has been chosen yet the picker opens on today; otherwise it reopens on
            // the date already shown.
            final Calendar calendar = Calendar.getInstance();
            int year = 0;
            int month = 0;
            int day = 0;
            if (getString(R.string.company_event_add_unselect_item_date).equals(_textView.getText())) {
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DATE);
            } else {
                String[] date = String.valueOf(_textView.getText()).split("/");
                year = Integer.parseInt(date[0]);
                // Calendar months are zero-based, so the displayed month is reduced by one: text
                // of year/4/15 gives month 3 and day 15.
                month = Integer.parseInt(date[1]) - 1;
                day = Integer.parseInt(date[2]);
            }
            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    getActivity(),
                    android.R.style.Theme_Material_Light_Dialog,
                    onDateSetListener,
                    year,
                    month,
                    day
            );
            final DatePicker datePicker = datePickerDialog.getDatePicker();
            // ログイン年度の開始日から終了日までの日付のみが選択できるようにする
            datePicker.setMinDate(getMinDate().getTime());
            datePicker.setMaxDate(getMaxDate().getTime());
            datePickerDialog.show();
        }
    };

    /**
     * Tapping the form background removes focus from the name field; the focus listener then hides
     * the keyboard and re-checks the done button.
     */
    private View.OnClickListener _backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // キーボードが表示されてたら消す
            _editText.clearFocus();
        }
    };

    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // The picker is already bounded, but the chosen day is clamped again to the
            // fiscal-year range before it is shown.
            final Calendar selectedDate = CheckSelectedDate(year, monthOfYear, dayOfMonth);
            year = selectedDate.get(Calendar.YEAR);
            monthOfYear = selectedDate.get(Calendar.MONTH);
            dayOfMonth = selectedDate.get(Calendar.DATE);

            // Calendar holds the month zero-based, so one is added back for display.
            _textView.setText(getString(R.string.company_event_add_date_format, year, monthOfYear + 1, dayOfMonth));
            // Categories are rebuilt for the new date with the placeholder at index 0, so any
            // earlier category choice is discarded and must be made again.
            ArrayList<Pair<Integer, String>> categories = initCategories();
            categories.add(0, new Pair<Integer, String>(-1, UNSELECTED_SPINNER_2));
            KeyValuePairArrayAdapter categoryAdapter = new KeyValuePairArrayAdapter(getActivity(), LAYOUT_SPINNER_ITEM);
            categoryAdapter.setDropDownViewResource(LAYOUT_SPINNER_DROPDOWN_ITEM);
            categoryAdapter.addAll(categories);
            _spinner2.setAdapter(categoryAdapter);
            // Enabled only when at least one category covers the date; initCategories has already
            // disabled the spinner when none does.
            if (categories.size() > 1) {
                _spinner2.setEnabled(true);
            }

            changeDoneButtonEnable();
        }
    };

    private View.OnFocusChangeListener _editTextOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus selects the whole name and disables done until focus leaves, when the
            // keyboard is hidden and the button is re-checked.
            if (hasFocus) {
                _editText.selectAll();
                mButtonDone.setEnabled(false);
            } else {
                hideKeyBoard();
                changeDoneButtonEnable();
            }
        }
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_company_event_add, container, false);

        // 父要素セット
        setRootView(view);
        // ヘッダーセット
        setHeaderTitle(getString(R.string.title_activity_company_event_add));

        // Wired to the confirm handler but starts disabled; only changeDoneButtonEnable turns it
        // on.
        this.mButtonDone =  (Button)view.findViewById(R.id.button_company_event_add_done);
        this.mButtonDone.setOnClickListener(onClickListener);
        mButtonDone.setEnabled(false);

        //各viewの初期化
        initViews(view);

        // 都道府県リストの読み出し
        initPrefecture();

        /*
        * カテゴリ取得
        * */
        requestApiEventCategory();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * カテゴリ取得API
     */
    private void requestApiEventCategory() {

        // API URL
        String apiUrl = Constants.API_EVENT_CATEGORY;
        // With no URL the request is skipped, the inputs stay enabled, and the category spinner is
        // left with no adapter.
        if (TextUtils.isEmpty(apiUrl)) {
            LogUtil.d("API url is empty!");
            return;
        }

        // All inputs are locked and greyed until the category response is handled, because
        // choosing a date needs eventCategory to list categories.
        _spinner1.setEnabled(false);
        _textView.setEnabled(false);
        _spinner2.setEnabled(false);
        _editText.setEnabled(false);

        _textView.setTextColor(getResources().getColor(R.color.my_inactive_edittext_hint));
        _editText.setHintTextColor(getResources().getColor(R.color.my_inactive_edittext_hint));
        // API Task
        new ApiTask(apiUrl) {
            @Override
            protected void onPostExecute(Object o) {
                // An answer that arrives after the screen was left is dropped.
                if (isAdded()) {
                    super.onPostExecute(o);
                }
            }

            @Override
            protected void onApiSuccess(int statusCode, String responseData) {
                super.onApiSuccess(statusCode, responseData);
                try {
                    // An empty body is turned into a parse error so it takes the same catch path
                    // as malformed JSON.
                    if (TextUtils.isEmpty(responseData)) {
                        throw new JsonSyntaxException("responseData is empty!");
                    }

                    eventCategory = new Gson().fromJson(responseData, ApiResponseEventCategories.class);
                    // Inputs are re-enabled only after a successful parse; enabling the category
                    // spinner is left to initSpinnerData.
                    _spinner1.setEnabled(true);
                    _textView.setEnabled(true);
                    _editText.setEnabled(true);
                    _textView.setTextColor(getResources().getColor(R.color.my_text_color_black));
                    _editText.setHintTextColor(getResources().getColor(R.color.my_active_edittext_hint));

                    //スピナー2初期化
                    initSpinnerData();

                } catch (Exception e) {
                    // On any failure while parsing or filling, the category spinner holds only the
                    // placeholder, a failure dialog is shown, and the method returns before the
                    // empty-list check.
                    LogUtil.printStackTrace(e);
                    KeyValuePairArrayAdapter categoryAdapter = new KeyValuePairArrayAdapter(getActivity(), LAYOUT_SPINNER_ITEM);
                    categoryAdapter.setDropDownViewResource(LAYOUT_SPINNER_DROPDOWN_ITEM);
                    categoryAdapter.add(new Pair<>(-1, UNSELECTED_SPINNER_2));
                    _spinner2.setAdapter(categoryAdapter);
                    // カテゴリデータ解析に失敗した場合、自社説イベント登録に失敗したことを表す文言を表示します。
                    SimpleDialogFragment.newInstance(null, getString(R.string.dialog_company_event_add_failed), getString(R.string.dialog_ok)).show(getFragmentManager(), null);
                    return;
                }

                /*
                * カテゴリが空の場合、自社説イベント登録に失敗したことを表すポップアップを出します。
                * */
                if (eventCategory.getEventCategories().length == 0) {
                    SimpleDialogFragment.newInstance(null, getString(R.string.dialog_company_event_add_failed), getString(R.string.dialog_ok)).show(getFragmentManager(), null);
                    _spinner1.setEnabled(false);
                    _spinner2.setEnabled(false);
                    _textView.setEnabled(false);
                    _editText.setEnabled(false);
                    _textView.setTextColor(getResources().getColor(R.color.my_inactive_edittext_hint));
                }

            }

            @Override
            protected void onApiFailure(int statusCode, String responseData) {
                // A failed request shows the same dialog and leaves only the placeholder in the
                // category spinner; the inputs locked before the request stay disabled.
                super.onApiFailure(statusCode, responseData);
                // カテゴリ取得APIに失敗した場合、自社説イベント登録に失敗したことを表す文言を表示します。
                SimpleDialogFragment.newInstance(null, getString(R.string.dialog_company_event_add_failed), getString(R.string.dialog_ok)).show(getFragmentManager(), null);
                KeyValuePairArrayAdapter categoryAdapter = new KeyValuePairArrayAdapter(getActivity(),LAYOUT_SPINNER_ITEM);
                categoryAdapter.setDropDownViewResource(LAYOUT_SPINNER_DROPDOWN_ITEM);
                categoryAdapter.add(new Pair<>(-1, UNSELECTED_SPINNER_2));
                _spinner2.setAdapter(categoryAdapter);

            }
        }.execute();
    }

    /* 初期化 */
    private void initViews(View v) {
        _spinner1 = (Spinner) v.findViewById(R.id.spinner_company_event_add_place);
        _textView = (TextView) v.findViewById(R.id.textView_company_event_add_date);
        _spinner2 = (Spinner) v.findViewById(R.id.spinner_company_event_add_division);
        _editText = (EditText) v.findViewById(R.id.editText_company_event_add_name);

        // Layout behind the fields; taps on it clear the name field's focus.
        _linearLayout = (LinearLayout) v.findViewById(R.id.layout_company_event_add);

        // セッターを設定
        _spinner1.setOnItemSelectedListener(_spinnerOnItemSelectedListener);
        _textView.setOnClickListener(_textViewOnClickListener);
        _spinner2.setOnItemSelectedListener(_spinnerOnItemSelectedListener);
        _editText.setOnFocusChangeListener(_editTextOnFocusChangeListener);


        // 背景に対するセッター
        _linearLayout.setOnClickListener(_backOnClickListener);
    }

    /**
     * Fills the category spinner once the response is parsed: with no date chosen it holds only
     * the placeholder and is disabled, otherwise it lists the categories valid on the shown date.
     */
    private void initSpinnerData() {
        ArrayList<Pair<Integer, String>> categories = null;
        if (_textView.getText().equals(getString(R.string.company_event_add_unselect_item_date))) {
            categories = new ArrayList<>();
            // 開催日が選択されていない場合、開催エリアは選択できない
            _spinner2.setEnabled(false);
        } else {
            categories = initCategories();

            // 開催日が選択済みの場合、開催エリアを選択できる
            _spinner2.setEnabled(true);

        }
        // "開催区分"にセット（デフォルト値入れる
        categories.add(0, new Pair<Integer, String>(-1, UNSELECTED_SPINNER_2));
        KeyValuePairArrayAdapter categoryAdapter = new KeyValuePairArrayAdapter(getActivity(), LAYOUT_SPINNER_ITEM);
        categoryAdapter.setDropDownViewResource(LAYOUT_SPINNER_DROPDOWN_ITEM);
        categoryAdapter.addAll(categories);
        _spinner2.setAdapter(categoryAdapter);
    }

    /**
     * Reads the bundled Prefectures.csv, one id,name row per line, into (id, name) pairs; the
     * first column of each row must be an integer.
     */
    private void initPrefecture() {
        ArrayList<Pair<Integer, String>> prefectures = new ArrayList<>();

        AssetManager assetManager = getContext().getResources().getAssets();
        try {
            InputStream is = assetManager.open("Prefectures.csv");
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line;
            String[] prefecture;
            while ((line = br.readLine()) != null) {
                prefecture = line.split(",");
                prefectures.add(new Pair<Integer, String>(Integer.parseInt(prefecture[0]), prefecture[1]));
            }
            br.close();
        } catch (IOException e) {
            LogUtil.printStackTrace(e);
        }

        // With no rows the prefecture spinner gets no adapter and no placeholder.
        if (prefectures.size() == 0) {
            return;
        }
        // 「選択してください」をデフォルト値に設定
        prefectures.add(0, new Pair<Integer, String>(-1, UNSELECTED_SPINNER_1));
        KeyValuePairArrayAdapter prefectureAdapter = new KeyValuePairArrayAdapter(getActivity(), LAYOUT_SPINNER_ITEM);
        prefectureAdapter.setDropDownViewResource(LAYOUT_SPINNER_DROPDOWN_ITEM);
        prefectureAdapter.addAll(prefectures);
        _spinner1.setAdapter(prefectureAdapter);
    }

    /**
     * Returns (order number, name) pairs for categories whose start and end dates, both inclusive,
     * bracket the date in the text view, and refills eventAreaId with the matching (name, id)
     * pairs in response order. A category running from the 1st to the 30th is kept for both the
     * 1st and the 30th, since only a date strictly before or after excludes it.
     */
    private ArrayList<Pair<Integer, String>> initCategories() {
        ArrayList<Pair<Integer, String>> categories = new ArrayList<>();
        // Cleared first so names from an earlier date cannot map to an id in the done handler.
        eventAreaId.clear();
        SimpleDateFormat selectedDateSdf = new SimpleDateFormat("yyyy/M/d");
        Date selectedDate = null;
        try {
            // A parse failure leaves selectedDate null, which makes the loop below return an empty
            // list on its first pass.
            selectedDate = selectedDateSdf.parse(String.valueOf(_textView.getText()));
        } catch (ParseException e) {
            LogUtil.printStackTrace(e);
        }
        for (EventCategory category : eventCategory.getEventCategories()) {
            SimpleDateFormat categoryStartDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date categoryStartDate = null;
            Date categoryEndDate = null;
            try {
                categoryStartDate = categoryStartDateFormat.parse(category.getStartDate());
                categoryEndDate = categoryStartDateFormat.parse(category.getEndDate());
            } catch (ParseException e) {
                LogUtil.printStackTrace(e);
                categoryEndDate = null;
                categoryStartDate = null;
            }
            // An unparseable category is skipped; without a selected date the list stays empty.
            if (selectedDate == null) return categories;
            if (categoryStartDate == null) continue;
            if (selectedDate.before(categoryStartDate) || selectedDate.after(categoryEndDate)) continue;

            eventAreaId.add(new Pair<String,String>(category.getEventCategoryName(), category.getEventCategoryId()));

            categories.add(new Pair<Integer, String>(category.getOrderNumber(), category.getEventCategoryName()));
        }
        // An empty list disables the category spinner; otherwise the pairs are put in ascending
        // order of their order-number key.
        if (categories.size() == 0) {
            _spinner2.setEnabled(false);
        } else {
            Collections.sort(categories, new Comparator<Pair<Integer, String>>() {
                @Override
                public int compare(Pair<Integer, String> o1, Pair<Integer, String> o2) {
                    return o1.first - o2.first;
                }
            });
        }
        return categories;
    }

    /**
     * Drops the time of day, giving midnight of the same date in the default time zone.
     */
    public Date truncate(Calendar now) {
        return new GregorianCalendar(now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DATE)).getTime();
    }

    /**
     * 年度選択【開始日】取得
     * 日付のみを取り出し、時分秒は捨てます。
     */
    private Date getMinDate() {

        // Takes the start date of the fiscal-year entry whose year equals the login year; if
        // several entries match, the last one wins.
        FiscalYear[] fiscalYears = FiscalYearUtil.loadFiscalYear().getFiscalYears();
        String min = null;

        for (FiscalYear fiscalYear: fiscalYears) {
            if (fiscalYear.getYear().equals(DBAdapter.getInstance().getLoginYear())){
                min = fiscalYear.getStartDate();
            }

        }
        // With no match or an unparseable date the calendar keeps the current moment, so after
        // truncation the minimum becomes today at midnight.
        Calendar calendar = Calendar.getInstance();
        if (min != null) {
            try {
                Date minDate = fiscalYearDateFormat.parse(min);
                calendar.setTime(minDate);
                calendar.clear(Calendar.MINUTE);
                calendar.clear(Calendar.SECOND);
                calendar.clear(Calendar.MILLISECOND);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
            } catch (ParseException e) {
                LogUtil.printStackTrace(e);
            }
        }
        return truncate(calendar);

    }

    /**
     * 年度選択【終了日】取得
     * 時分秒はその日の終わりに設定します。
     */
    private Date getMaxDate() {
        // Takes the end date of the fiscal year matching the login year, with the last match
        // winning, and moves it to 23:59:59 and 99 milliseconds so the whole last day falls inside
        // the range; with no match or a parse error the current moment is returned unchanged.
        FiscalYear[] fiscalYears  = FiscalYearUtil.loadFiscalYear().getFiscalYears();


        String max = null;
        for (FiscalYear fiscalYear: fiscalYears) {
            if (fiscalYear.getYear().equals(DBAdapter.getInstance().getLoginYear()))
            max = fiscalYear.getEndDate();
        }

        final Calendar calendar = Calendar.getInstance();
        if (max != null) {
            try {
                Date maxDate = fiscalYearDateFormat.parse(max);
                calendar.setTime(maxDate);
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                calendar.set(Calendar.MILLISECOND, 99);
            } catch (ParseException e) {
                LogUtil.printStackTrace(e);
            }
        }

        return calendar.getTime();
    }

    /**
     * Builds the chosen day on top of the current time of day and returns the fiscal-year bound
     * instead when the day falls outside the range. A day before the start yields the start at
     * midnight; a day after the end yields the end at 23:59:59.
     */
    private Calendar CheckSelectedDate(int selectYear, int selectMonth, int selectDay) {

        Calendar minCal = Calendar.getInstance();
        Calendar maxCal = Calendar.getInstance();
        minCal.setTime(getMinDate());
        maxCal.setTime(getMaxDate());

        Calendar returnCal = Calendar.getInstance();
        returnCal.set(selectYear, selectMonth, selectDay);
        if (returnCal.before(minCal)) {
            return minCal;
        }
        if (returnCal.after(maxCal)) {
            return maxCal;
        }
        return returnCal;
    }

    /**
     * Disables the done button at the first unmet condition and enables it only when none fails: a
     * spinner whose selected item id is 0, a date text still equal to the unselected label, or a
     * null or empty event name.
     */
    private void changeDoneButtonEnable() {
        if (_spinner1.getSelectedItemId() == 0) {
            mButtonDone.setEnabled(false);
            return;
        }
        if (getString(R.string.company_event_add_unselect_item_date).equals(_textView.getText())) {
            mButtonDone.setEnabled(false);
            return;
        }
        if (_spinner2.getSelectedItemId() == 0) {
            mButtonDone.setEnabled(false);
            return;
        }
        // 編集欄
        if (_editText.getText() == null) {
            mButtonDone.setEnabled(false);
            return;
        }
        if (_editText.getText().length() == 0) {
            mButtonDone.setEnabled(false);
            return;
        }
        mButtonDone.setEnabled(true);
    }
}
