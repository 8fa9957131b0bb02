/*
 * Shows one event's summary and scan counts, and offers scanning, sending, deleting and a
 * front-camera toggle. The event comes from the host EventDataBaseActivity in onAttach. Each
 * onResume calls setupCompany, attaches listeners and refreshes the display from the database, so
 * the counts reflect changes made while away. One click listener serves the header detail button
 * and the three buttons, dispatching on view id; header detail and delete share one branch. The
 * delete confirmation is the only dialog tagged "dialog", and onPause dismisses it.
 */
package jp.taltanor.android.job.EventAms.ui.event;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.database.DBAdapter;
import jp.taltanor.android.job.EventAms.model.EventEntry;
import jp.taltanor.android.job.EventAms.model.UserEvent;
import jp.taltanor.android.job.EventAms.ui.camera.BarcodeCaptureActivity;
import jp.taltanor.android.job.EventAms.ui.common.activity.EventDataBaseActivity;
import jp.taltanor.android.job.EventAms.ui.common.dialogfragment.SimpleDialogFragment;
import jp.taltanor.android.job.EventAms.ui.common.fragment.DefaultFragment;
import jp.taltanor.android.job.EventAms.utils.CompanyName;
import jp.taltanor.android.job.EventAms.utils.LogUtil;
import jp.taltanor.android.job.EventAms.utils.PreferencesUtil;
import jp.taltanor.android.job.EventAms.utils.Utils;

public class EventMenuActivityFragment extends DefaultFragment {

    private TextView mEventTitleTextView;
    private TextView mEventDateTextView;
    private TextView mEventPlaceTextView;
    private TextView mEventAreaTextView;
    private TextView mScanTotalTextView;
    private TextView mScanSendTextView;
    private TextView mScanNotSendTextView;
    private CompoundButton mCompoundUseFront;
    private Button mButtonScan;
    private Button mButtonSend;
    private Button mButtonDelete;

    /**
     * Set in onAttach from the host. It stays null if the host is another type or has no event,
     * and setupContents, the counts and every button branch dereference it.
     */
    private UserEvent mUserEvent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_event_menu, container, false);

        setRootView(rootView);

        // ヘッダの設定
        setHeaderTitle(getString(R.string.title_activity_event_menu));
        // ヘッダの 詳細ボタン 表示を有効にして設定
        setHeaderIsShowDetail(true, R.string.event_menu_detail_button_title, onClickListener);

        mEventTitleTextView = (TextView) rootView.findViewById(R.id.textView_event_menu_title);
        mEventDateTextView = (TextView) rootView.findViewById(R.id.textView_event_menu_event_date);
        mEventPlaceTextView = (TextView) rootView.findViewById(R.id.textView_event_menu_event_place);
        mEventAreaTextView = (TextView) rootView.findViewById(R.id.textView_event_menu_event_area);
        mScanTotalTextView = (TextView) rootView.findViewById(R.id.textView_event_menu_scan_total);
        mScanSendTextView = (TextView) rootView.findViewById(R.id.textView_event_menu_scan_send);
        mScanNotSendTextView = (TextView) rootView.findViewById(R.id.textView_event_menu_scan_not_send);
        mCompoundUseFront = (CompoundButton) rootView.findViewById(R.id.use_front);
        mButtonScan = (Button) rootView.findViewById(R.id.button_event_menu_scan);
        mButtonSend = (Button) rootView.findViewById(R.id.button_event_menu_send);
        mButtonDelete = (Button) rootView.findViewById(R.id.button_event_menu_delete);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof EventDataBaseActivity) {
            mUserEvent = ((EventDataBaseActivity) context).getEventData();
            if (mUserEvent == null) {
                LogUtil.e("UserEvent data not found!");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setupCompany(CompanyName.getInstance().getCompanyName());

        mCompoundUseFront.setOnCheckedChangeListener(onCheckedChangeListener);
        mButtonScan.setOnClickListener(onClickListener);
        mButtonSend.setOnClickListener(onClickListener);
        mButtonDelete.setOnClickListener(onClickListener);

        setupContents();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The delete confirmation is dismissed when the fragment pauses, with state loss allowed.
        // After returning, the delete must be requested again.
        SimpleDialogFragment fragment = (SimpleDialogFragment) getFragmentManager().findFragmentByTag("dialog");
        if (null != fragment) {
            fragment.dismissAllowingStateLoss();
        }
    }

    /**
     * 画面の表示内容を設定する.
     */
    private void setupContents() {
        LogUtil.v();

        // The listener is removed while setChecked applies the saved preference, so restoring the
        // stored value does not write it back through setCameraUseFront. It is reattached right
        // after.
        mCompoundUseFront.setOnCheckedChangeListener(null);
        mCompoundUseFront.setChecked(PreferencesUtil.getCameraUseFront(getActivity()));
        mCompoundUseFront.setOnCheckedChangeListener(onCheckedChangeListener);

        // The title pattern resource serves as the output format. eventDate is parsed with
        // UserEvent.EVENT_DATE_FORMAT and reformatted in the default locale, then the result and
        // eventName fill event_menu_title_format.
        String titleDateString = getActivity().getString(R.string.event_menu_title_date_format);
        titleDateString = Utils.dateStringToString(
                mUserEvent.eventDate,
                UserEvent.EVENT_DATE_FORMAT,
                titleDateString,
                Utils.getDefaultLocale());
        titleDateString = getActivity().getString(
                R.string.event_menu_title_format,
                titleDateString,
                mUserEvent.eventName);
        mEventTitleTextView.setText(titleDateString);

        String eventDateString = mUserEvent.getFormattedDate(R.string.event_select_confirm_event_date_date_format);
        String eventPlace = mUserEvent.eventPref;
        String eventArea = mUserEvent.eventAreaName;
        mEventDateTextView.setText(String.format(getString(R.string.event_menu_event_date_format), String.valueOf(eventDateString)));
        mEventPlaceTextView.setText(String.format(getString(R.string.event_menu_event_place_format), String.valueOf(eventPlace)));
        mEventAreaTextView.setText(String.format(getString(R.string.event_menu_event_area_format), String.valueOf(eventArea)));

        DBAdapter dbAdapter = DBAdapter.getInstance();
        // eventEntryCount gives a sparse array keyed by entry status, and a missing status reads
        // as 0. The total counts only sent plus not-sent entries: 3 sent and 2 unsent display 5, 3
        // and 2.
        SparseArrayCompat sparseArray = dbAdapter.eventEntryCount(mUserEvent);

        Integer sendCount = (Integer) sparseArray.get(EventEntry.ENTRY_STATUS_SEND, 0);
        Integer notSendCount = (Integer) sparseArray.get(EventEntry.ENTRY_STATUS_NOT_SEND, 0);
        mScanTotalTextView.setText(String.format(getString(R.string.event_menu_scan_total_format), String.valueOf(sendCount + notSendCount)));
        mScanSendTextView.setText(String.format(getString(R.string.event_menu_scan_send_format), String.valueOf(sendCount)));
        mScanNotSendTextView.setText(String.format(getString(R.string.event_menu_scan_not_send_format), String.valueOf(notSendCount)));
    }

    //region Listeners
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Every toggle is written straight to preferences, and setupContents reads the value
            // back on the next resume.
            PreferencesUtil.setCameraUseFront(getActivity(), isChecked);
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View button) {
            int id = button.getId();
            switch (id) {
                case R.id.imageButton_header_detail:
                case R.id.button_event_menu_delete:

                    // The unsent count is queried again at click time rather than taken from the
                    // displayed text, so entries added since the last resume are included. Any
                    // unsent entry blocks the delete.
                    int notSendNum = (Integer) DBAdapter.getInstance().eventEntryCount(mUserEvent).get(EventEntry.ENTRY_STATUS_NOT_SEND, 0);
                    if (notSendNum > 0) {
                        // 未送信データが存在する場合は削除できない旨を表示する
                        SimpleDialogFragment.newInstance(
                                null,
                                getString(R.string.dialog_event_menu_delete_unable),
                                getString(R.string.dialog_ok))
                                .show(getFragmentManager(), null);
                    } else {
                        // 削除確認を表示する
                        SimpleDialogFragment.newInstance(
                                mUserEvent.getDialogTitle(),
                                getString(R.string.dialog_event_menu_delete_confirm),
                                getString(R.string.dialog_cancel),
                                getString(R.string.dialog_ok),
                                new SimpleDialogFragment.Callbacks() {
                                    @Override
                                    public void onPositive(SimpleDialogFragment fragment, DialogInterface dialog, int which) {
                                        // Runs only when the user confirms. A true result from
                                        // userEventDelete finishes the activity; false keeps the
                                        // screen and shows the database write failure dialog.
                                        boolean isDelete = DBAdapter.getInstance().userEventDelete(mUserEvent);
                                        if (isDelete) {
                                            // 削除に成功したら画面を終了する
                                            getActivity().finish();
                                        } else {
                                            // 削除に失敗した場合はエラーを表示する
                                            DBAdapter.newDialogFailedToWriteDatabaseShow(getFragmentManager(), null);
                                        }
                                    }

                                    @Override
                                    public void onNegative(SimpleDialogFragment fragment, DialogInterface dialog, int which) {
                                    }
                                })
                                .show(getFragmentManager(), "dialog");
                    }
                    break;

                // Both scan paths pass the checkbox state as BarcodeCaptureActivity.UseFront.
                // Since every toggle is saved, it matches the stored preference.
                case R.id.button_event_menu_scan:
                    // The parse uses SimpleDateFormat with the default locale and time zone. Any
                    // exception, such as a date string that does not match EVENT_DATE_FORMAT, is
                    // caught below, so nothing is shown and no scan starts.
                    try {
                        // イベント開催日（yyyy-MM-dd）
                        Date date = new SimpleDateFormat(UserEvent.EVENT_DATE_FORMAT).parse(mUserEvent.eventDate);
                        Calendar cal = Calendar.getInstance(Utils.getDefaultLocale());
                        cal.setTimeInMillis(date.getTime());

                        // 現在日付（yyyy-MM-dd の時刻なしの日付のみ）
                        Calendar calToday = Calendar.getInstance(Utils.getDefaultLocale());
                        int year = calToday.get(Calendar.YEAR);
                        int month = calToday.get(Calendar.MONTH);
                        int day = calToday.get(Calendar.DAY_OF_MONTH);
                        // clear() zeroes every field, including hour, minute, second and
                        // millisecond, so set(year, month, day) yields local midnight of today.
                        calToday.clear();
                        calToday.set(year, month, day);

                        // compareTo compares millisecond instants, so the dates match only when
                        // the parsed event date is exactly today's local midnight, as a date-only
                        // pattern produces for today's date. Any other day, past or future, shows
                        // the warning.
                        if (cal.compareTo(calToday) != 0) {
                            // 現在日付とイベント開催日が異なる場合にアラートを表示する
                            SimpleDialogFragment.newInstance(
                                    null,
                                    getString(R.string.dialog_alert_scan_event_date),
                                    getString(R.string.dialog_back),
                                    getString(R.string.dialog_ok),
                                    new SimpleDialogFragment.Callbacks() {
                                        @Override
                                        public void onPositive(SimpleDialogFragment fragment, DialogInterface dialog, int which) {
                                            // Confirming the warning still opens the scanner with
                                            // the same extras as the same-day path, while Back
                                            // leaves the user here. The warning is tagged
                                            // "request", so onPause, which looks only for
                                            // "dialog", leaves it in place.
                                            EventDataBaseActivity.builder(getActivity(), BarcodeCaptureActivity.class)
                                                    .setEventData(mUserEvent)
                                                    .putExtra(BarcodeCaptureActivity.UseFront, mCompoundUseFront.isChecked())
                                                    .start();
                                        }

                                        @Override
                                        public void onNegative(SimpleDialogFragment fragment, DialogInterface dialog, int which) {
                                        }
                                    }).show(getFragmentManager(), "request");
                        } else {
                            // 現在日付とイベント開催日が同じ場合は、アラートを表示せずにスキャン画面に遷移する
                            EventDataBaseActivity.builder(getActivity(), BarcodeCaptureActivity.class)
                                    .setEventData(mUserEvent)
                                    .putExtra(BarcodeCaptureActivity.UseFront, mCompoundUseFront.isChecked())
                                    .start();
                        }
                    } catch (Exception e) {
                    }
                    break;

                case R.id.button_event_menu_send:
                    // Opens the send screen for this event. setupContents refreshes the sent and
                    // unsent counts when this fragment resumes afterwards.
                    EventDataBaseActivity.builder(getActivity(), EventSendActivity.class)
                            .setEventData(mUserEvent)
                            .start();
                    break;
            }
        }
    };

    //endregion
}
