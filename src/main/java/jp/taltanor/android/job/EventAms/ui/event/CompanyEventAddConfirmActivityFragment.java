/*
 * Shows a confirmation screen for adding a company event and registers the event with the server
 * once the user confirms. The event values come from the host Activity's Intent extras and are
 * shown in four labels. Pressing the done button checks the date and, if the day is already past,
 * asks the user to confirm first. A local database lookup then decides whether to send the request
 * or show an "already exists" message. The server's status string chooses the dialog or screen
 * that follows.
 */
package jp.taltanor.android.job.EventAms.ui.event;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.database.DBAdapter;
import jp.taltanor.android.job.EventAms.misc.ApiTask;
import jp.taltanor.android.job.EventAms.misc.Constants;
import jp.taltanor.android.job.EventAms.model.ApiRequestRegistEvent;
import jp.taltanor.android.job.EventAms.model.ApiResponseRegistEvent;
import jp.taltanor.android.job.EventAms.model.UserEvent;
import jp.taltanor.android.job.EventAms.ui.common.activity.EventDataBaseActivity;
import jp.taltanor.android.job.EventAms.ui.common.dialogfragment.CustomDialogFragment;
import jp.taltanor.android.job.EventAms.ui.common.dialogfragment.SimpleDialogFragment;
import jp.taltanor.android.job.EventAms.ui.common.fragment.DefaultFragment;
import jp.taltanor.android.job.EventAms.ui.first.LoginActivity;
import jp.taltanor.android.job.EventAms.utils.LogUtil;
import jp.taltanor.android.job.EventAms.utils.Utils;

public class CompanyEventAddConfirmActivityFragment extends DefaultFragment {

    /**
     * Intent extra keys that the launching code must fill; each one is copied into the matching
     * field below in onCreateView.
     */
    public static String EXTRA_KEY_EVENT_PREFECTURE_ID = "eventPrefId";
    public static String EXTRA_KEY_EVENT_PREFECTURES = "eventPrefs";
    public static String EXTRA_KEY_EVENT_DATE = "eventDate";
    public static String EXTRA_KEY_EVENT_AREA_ID = "eventAreaId";
    public static String EXTRA_KEY_EVENT_AREA = "eventArea";
    public static String EXTRA_KEY_EVENT_NAME = "eventName";

    /**
     * Raw extra values, or null when an extra is missing; they feed the labels, the local lookup
     * and the request body.
     */
    private String eventPrefId;
    private String eventPrefs;
    private String eventArea;
    private String eventAreaId;
    private String eventDate;
    private String eventName;
    private TextView mCompanyEventPlaceTextView;
    private TextView mCompanyEventDateTextView;
    private TextView mCompanyEventDivisionTextView;
    private TextView mCompanyEventNameTextView;

    private Button mButtonDone;
    private UserEvent mUserEvent;

    /**
     * Progress dialog shared between the ApiTask's onPreExecute, which creates and shows it, and
     * onPostExecute, which dismisses it.
     */
    private Dialog mDialog;

    public CompanyEventAddConfirmActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_company_event_add_confirm, container, false);
        setRootView(v);
        setHeaderTitle(getString(R.string.title_activity_company_event_add_confirm));

        // The extras are read here, so setupContents in onResume can rely on these fields, because
        // onCreateView runs before onResume.
        eventPrefId = getActivity().getIntent().getStringExtra(EXTRA_KEY_EVENT_PREFECTURE_ID);
        eventPrefs = getActivity().getIntent().getStringExtra(EXTRA_KEY_EVENT_PREFECTURES);
        eventDate = getActivity().getIntent().getStringExtra(EXTRA_KEY_EVENT_DATE);
        eventAreaId = getActivity().getIntent().getStringExtra(EXTRA_KEY_EVENT_AREA_ID);
        eventArea = getActivity().getIntent().getStringExtra(EXTRA_KEY_EVENT_AREA);
        eventName = getActivity().getIntent().getStringExtra(EXTRA_KEY_EVENT_NAME);

        mCompanyEventPlaceTextView  = (TextView) v.findViewById(R.id.textView_company_event_add_confirm_event_place);
        mCompanyEventDateTextView = (TextView) v.findViewById(R.id.textView_company_event_add_confirm_event_date);
        mCompanyEventDivisionTextView = (TextView) v.findViewById(R.id.textView_company_event_add_confirm_event_division);
        mCompanyEventNameTextView = (TextView) v.findViewById(R.id.textView_company_event_add_confirm_event_name);
        mButtonDone = (Button) v.findViewById(R.id.button_company_event_add_confirm_done);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an EventDataBaseActivity host supplies event data; with any other host mUserEvent
        // stays null and no error is logged.
        if (context instanceof EventDataBaseActivity) {
            EventDataBaseActivity act = (EventDataBaseActivity) context;
            mUserEvent = act.getEventData();
            if (mUserEvent == null) {
                LogUtil.e("UserEvent data not found!");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is set again on every resume, and setupContents refills the labels from the
        // extra fields each time.
        mButtonDone.setOnClickListener(onClickListener);

        setupContents();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Sends the serialized request to the register-event API and handles every outcome in the
     * anonymous ApiTask callbacks.
     */
    private void requestApiRequestRegistEvent(String requestJson) {
        String url = Constants.API_REGIST_EVENT;

        // With no URL configured, nothing is sent and no dialog is shown; the user gets no
        // feedback.
        if (TextUtils.isEmpty(url)) {
            LogUtil.e("API url is empty!");
            return;
        }

        (new ApiTask(url, requestJson) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mDialog = Utils.getDialog(getActivity());
                mDialog.show();
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                mDialog.dismiss();
            }

            @Override
            protected void onApiSuccess(int status, String entry) {
                super.onApiSuccess(status, entry);
                LogUtil.d("responseEntry: " + status + ", " + entry);

                ApiResponseRegistEvent response;
                try {
                    // A body that is not valid JSON shows the parse-failure dialog and stops here,
                    // before any status is read.
                    response = new Gson().fromJson(entry, ApiResponseRegistEvent.class);
                }
                catch (JsonSyntaxException e) {
                    LogUtil.printStackTrace(e);
                    apiDialogFailedToJsonParse(getActivity(), getFragmentManager());
                    return;
                }

                if (response.getStatus().equals("SUCCESS")) {

                    Date date = null;
                    try {
                        // eventDate is parsed again with the shared "yyyy/M/d" format, so the
                        // success dialog can show it in the shorter "M/d" form, for example "3/7".
                        date = dateFormat.parse(eventDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    SimpleDateFormat dateFormatShort = new SimpleDateFormat("M/d");
                    CustomDialogFragment.newInstance(dateFormatShort.format(date), response.getSuccess().getEvent_id(),eventName,eventArea)
                            .show(getFragmentManager(), null);
                }
                else if ("SESSION_TIMEOUT".equals(response.getStatus()) || "UNAUTHORIZED".equals(response.getStatus())
                        ){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                else if ("VALIDATION_ERROR".equals(response.getStatus()) ) {
                    String buttonText = getString(R.string.dialog_ok);

                    String typeStr = "";

                    // バリデーションエラー内容を表示
                    for (ApiResponseRegistEvent.Error error : response.getError()) {
                        String message = "";

                        if ("required".equals(error.detail)) {

                            Object[] formatParam = { getString(ApiResponseRegistEvent.getTargetTextResId(error.target)) };

                            message =
                                    getString(R.string.dialog_login_api_varidation_error_required_format, formatParam);
                        } else if ("number_type_check".equals(error.detail)) {

                            Object[] formatParam = { getString(ApiResponseRegistEvent.getTargetTextResId(error.target)) };

                            message =
                                    getString(R.string.dialog_login_api_varidation_error_number_type_check_format, formatParam);

                        } else if ("max_length".equals(error.detail)) {

                            // Only max_length adds a second format argument, error.value, which
                            // holds the limit the server reports.
                            Object[] formatParam = { getString(ApiResponseRegistEvent.getTargetTextResId(error.target)), error.value };

                            message =
                                    getString(R.string.dialog_login_api_varidation_error_max_length_format, formatParam);

                        }

                        // An error with an unknown detail gives an empty message and is skipped.
                        // The rest are joined by blank lines, so two errors read as
                        // "msg1\n\nmsg2".
                        if (!TextUtils.isEmpty(message)) {
                            if (!TextUtils.isEmpty(typeStr)) {
                                typeStr += "\n\n";
                            }
                            typeStr += message;
                        }
                    }

                    // If no error produced text, for example an empty list or only unknown
                    // details, a generic message is shown so the dialog is never blank.
                    if (TextUtils.isEmpty(typeStr)) {
                        typeStr += getString(R.string.dialog_company_event_add_other);
                    }

                    SimpleDialogFragment simpleDialogFragment = SimpleDialogFragment.newInstance(
                            null, typeStr, buttonText);

                    simpleDialogFragment.show(getFragmentManager(), null);

                }
                else if ("DB_REGIST_ERROR".equals(response.getStatus())) {
                    SimpleDialogFragment.newInstance(null, getString(R.string.dialog_company_event_add_db_regist_error), getString(R.string.dialog_ok))
                            .show(getFragmentManager(), null);
                }
                else { // その他エラーとして扱う
                    SimpleDialogFragment.newInstance(null, getString(R.string.dialog_company_event_add_error), getString(R.string.dialog_ok))
                            .show(getFragmentManager(), null);
                }
            }

            @Override
            protected void onApiFailure(int status, String entry) {
                super.onApiFailure(status, entry);
                apiDialogFailedToNetwork(getActivity(), getFragmentManager());
            }

            @Override
            protected void onMaintenance() {
                super.onMaintenance();
                apiDialogUnderMaintenance(getActivity(), getFragmentManager());
            }
        }).execute();
    }

    /**
     * Works out the day for the local duplicate lookup and the request date. It then either sends
     * the registration or reports that the event exists.
     */
    private void checkExist() {

        SimpleDateFormat format = new SimpleDateFormat("yyyy/M/d");

        Date date = null;
        String requestDate;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            date = format.parse(eventDate);
            // The request date uses "yyyyMMdd", which zero-pads the month and day, so "3/7"
            // becomes "0307" after the year.
            requestDate = sdf.format(date);
        } catch (ParseException e) {
            LogUtil.printStackTrace(e);
            // If parsing fails, the request is still built, with a null date.
            requestDate = null;
        }

        // The local lookup uses "yyyy-MM-dd", so the same day becomes "-03-07" after the year.
        // Without a date the lookup finds nothing and the server checks the request.
        SimpleDateFormat sdfLink = new SimpleDateFormat("yyyy-MM-dd");
        String day = date == null ? null : sdfLink.format(date);

        boolean res = DBAdapter.getInstance().checkCompanyEventExist(eventPrefs,day,eventArea,eventName);
        // A true result from the lookup lets registration go ahead, and false shows the
        // already-exists dialog. The request needs the login corporation id stored in the local
        // database.
        if (res) {
            ApiRequestRegistEvent regist = new ApiRequestRegistEvent(DBAdapter.getInstance().getConstValueLoginCorpId(),
                    eventName, eventAreaId,eventArea,requestDate,eventPrefId,eventPrefs);
            Gson gson = new Gson();
            String jsonString = gson.toJson(regist);

            requestApiRequestRegistEvent(jsonString);
        } else {

            SimpleDialogFragment.newInstance(null, getString(R.string.dialog_company_event_add_already_exists), "OK")
                    .show(getFragmentManager(), null);
        }

    }

    /**
     * ボタンリスナ
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Two Calendars read "now"; the first is then moved to midnight of the parsed event
            // date.
            Calendar calendar = Calendar.getInstance();
            Calendar currentCal = Calendar.getInstance();

            try {
                // If parsing fails, the error is only logged and calendar keeps the current time,
                // so the comparison below runs on that value.
                calendar.setTime(dateFormat.parse(eventDate));
            } catch (ParseException e) {
                LogUtil.printStackTrace(e);
            }

            // An event dated today parses to midnight, which is before the current time. The
            // year/month/day check below lets today through without a prompt, and only earlier
            // days get confirmDialog.
            if (calendar.before(currentCal)) {

                if (calendar.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR) &&
                        calendar.get(Calendar.MONTH) == currentCal.get(Calendar.MONTH) &&
                        calendar.get(Calendar.DAY_OF_MONTH) == currentCal.get(Calendar.DAY_OF_MONTH)) {
                    checkExist();
                } else {
                    confirmDialog();
                }
            } else {
                checkExist();
            }

        }
    };

    /**
     * 確認ダイアローグ
     */
    private void confirmDialog() {
        // Asks the user to confirm adding an event whose date is in the past. Only the positive
        // button goes on to checkExist; the negative callback does nothing and the dialog closes.
        String message = getString(R.string.dialog_add_confirm_before_day);

        String btnYes = getString(R.string.dialog_ok);
        String btnNo = getString(R.string.dialog_cancel);

        SimpleDialogFragment f = SimpleDialogFragment.newInstance(
                null, message, btnNo, btnYes, new SimpleDialogFragment.Callbacks() {
                    @Override
                    public void onPositive(SimpleDialogFragment dialog, DialogInterface view, int which) {
                        checkExist();
                    }

                    @Override
                    public void onNegative(SimpleDialogFragment dialog, DialogInterface view, int which) {

                    }
                }
        );
        f.show(getFragmentManager(), "dialog");
    }

    /**
     * Parser for the "yyyy/M/d" form of eventDate, used by the click listener and the success
     * handler; checkExist builds its own copy of the same pattern.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/M/d");


    /**
     * UIデータ反映
     */
    private void setupContents() {
        LogUtil.v();


        String eventPlace = getString(R.string.company_event_add_confirm_event_place_format, eventPrefs);
        mCompanyEventPlaceTextView.setText(eventPlace);

        String eventAt = getString(R.string.company_event_add_confirm_event_date_format, eventDate);
        mCompanyEventDateTextView.setText(eventAt);

        String eventDivision = getString(R.string.company_event_add_confirm_event_area_format, eventArea);
        mCompanyEventDivisionTextView.setText(eventDivision);

        // The local variable shadows the field, so the field has to be read through
        // this.eventName.
        String eventName = getString(R.string.company_event_add_confirm_event_name_format, this.eventName);
        mCompanyEventNameTextView.setText(eventName);


    }

}
