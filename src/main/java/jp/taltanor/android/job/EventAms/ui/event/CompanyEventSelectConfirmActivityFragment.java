/*
 * Shows a chosen event for confirmation and saves it as a user event when the done button is
 * pressed. The event comes from the host EventDataBaseActivity in onAttach. The fragment lifecycle
 * runs onAttach before onCreateView binds the views and before onResume fills them, so mUserEvent
 * is already set when setupContents reads it. A successful insert shows a non-cancelable dialog
 * tagged "dialog", whose OK returns to MainActivity. A failed insert shows an untagged warning and
 * stays here. If onPause finds the "dialog" still open, it treats the save as finished and
 * navigates by itself.
 */
package jp.taltanor.android.job.EventAms.ui.event;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import jp.taltanor.android.job.EventAms.MainActivity;
import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.database.DBAdapter;
import jp.taltanor.android.job.EventAms.model.UserEvent;
import jp.taltanor.android.job.EventAms.ui.common.activity.EventDataBaseActivity;
import jp.taltanor.android.job.EventAms.ui.common.dialogfragment.SimpleDialogFragment;
import jp.taltanor.android.job.EventAms.ui.common.fragment.DefaultFragment;
import jp.taltanor.android.job.EventAms.ui.mainmenu.HomeActivityFragment;
import jp.taltanor.android.job.EventAms.utils.LogUtil;

public class CompanyEventSelectConfirmActivityFragment extends DefaultFragment {
    private TextView mEventIdTextView;
    private TextView mEventDateTextView;
    private TextView mEventPlaceTextView;
    private TextView mEventNameTextView;
    private TextView mEventCategoryTextView;
    private Button mButtonDone;

    /**
     * Event under confirmation, taken from the host activity in onAttach. It stays null when the
     * host is not an EventDataBaseActivity or has no event, and both setupContents and the insert
     * dereference it.
     */
    private UserEvent mUserEvent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_company_event_select_confirm_activity, container, false);

        setRootView(rootView);

        // ヘッダの設定
        setHeaderTitle(getString(R.string.title_activity_company_event_select_confirm));

        LogUtil.d();

        mEventDateTextView = (TextView) rootView.findViewById(R.id.textView_company_event_select_confirm_event_date);
        mEventPlaceTextView = (TextView) rootView.findViewById(R.id.textView_company_event_select_confirm_event_place);
        mEventNameTextView = (TextView) rootView.findViewById(R.id.textView_company_event_select_confirm_event_name);
        mEventCategoryTextView = (TextView) rootView.findViewById(R.id.textView_company_event_select_confirm_event_category);
        mEventIdTextView = (TextView) rootView.findViewById(R.id.textView_company_event_select_confirm_event_id);
        mButtonDone = (Button) rootView.findViewById(R.id.button_company_event_select_confirm_done);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof EventDataBaseActivity) {
            mUserEvent = ((EventDataBaseActivity) context).getEventData();

            if (mUserEvent == null) {
                      LogUtil.e("UserEvent data not found!");
            } else {
                LogUtil.d(mUserEvent.eventPref);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mButtonDone.setOnClickListener(onClickListener);

        setupContents();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the success dialog uses the "dialog" tag, so finding it means the insert already
        // went through. Dismissing it and calling eventSelectDone performs the same navigation its
        // OK button would. dismissAllowingStateLoss lets the dismissal commit even if the fragment
        // manager has already saved its state.
        SimpleDialogFragment fragment = (SimpleDialogFragment) getFragmentManager().findFragmentByTag("dialog");
        if (null != fragment) {
            fragment.dismissAllowingStateLoss();
            eventSelectDone();
        }
    }

    /**
     * 画面の表示内容を設定する.
     */
    private void setupContents() {
        LogUtil.v();

        String eventIdString = mUserEvent.eventId.toString();
        String eventDateString = mUserEvent.getFormattedDate(R.string.event_select_confirm_event_date_date_format);
        String eventPlace = mUserEvent.eventPref;

        String eventNameString = mUserEvent.eventName;
        // The stored name begins with the event id plus one separator character, which is cut off
        // here: id 123 with name "123 Spring Fair" gives "Spring Fair". A name shorter than the id
        // length plus one throws StringIndexOutOfBoundsException.
        eventNameString = eventNameString.substring(eventIdString.length() + 1);

        String eventAreaNameString = mUserEvent.eventAreaName;

        // Each line fills a localized format string with one value; String.valueOf turns a null
        // field into the text "null" instead of failing.
        mEventIdTextView.setText(String.format(getString(R.string.company_event_select_confirm_event_id_format), String.valueOf(eventIdString)));
        mEventDateTextView.setText(String.format(getString(R.string.company_event_select_confirm_event_date_format), String.valueOf(eventDateString)));
        mEventPlaceTextView.setText(String.format(getString(R.string.company_event_select_confirm_event_place_format), String.valueOf(eventPlace)));
        mEventNameTextView.setText(String.format(getString(R.string.company_event_select_confirm_event_name_format), String.valueOf(eventNameString)));
        mEventCategoryTextView.setText(String.format(getString(R.string.company_event_select_confirm_event_category_format), String.valueOf(eventAreaNameString)));
    }

    /**
     * イベントの選択処理完了時の処理.
     */
    private void eventSelectDone() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if a MainActivity is already in the task, the activities
        // above it, including this one, are finished and that instance receives the intent with
        // the launch extra.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(HomeActivityFragment.EXTRA_KEY_IS_LAUNCH, true);
        startActivity(intent);
    }

    //region Listeners
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View button) {
            // The insert result picks the dialog. True leads to the completion dialog and then
            // navigation. False shows a warning without navigating, leaving the user on this
            // screen.
            boolean isInsert = DBAdapter.getInstance().userEventInsert(mUserEvent);
            if (isInsert) {
                // ユーザイベントの登録に成功したら完了メッセージを表示してメイン画面に遷移する
                SimpleDialogFragment fragment = SimpleDialogFragment.newInstance(
                        mUserEvent.getDialogTitle(),
                        getString(R.string.dialog_event_select_confirm_saved),
                        null,
                        getString(R.string.dialog_ok),
                        new SimpleDialogFragment.Callbacks() {
                            @Override
                            public void onPositive(SimpleDialogFragment fragment, DialogInterface dialog, int which) {
                                eventSelectDone();
                            }

                            @Override
                            public void onNegative(SimpleDialogFragment fragment, DialogInterface dialog, int which) {
                            }
                        });
                // Not cancelable, so back presses and outside taps cannot close it; only OK or
                // onPause then run eventSelectDone.
                fragment.setCancelable(false);
                // The "dialog" tag is what onPause looks up to recognize a completion that has not
                // been acknowledged yet.
                fragment.show(getFragmentManager(), "dialog");

            } else {
                // 登録に失敗した場合は警告を表示する
                SimpleDialogFragment.newInstance(
                        null,
                        getString(R.string.dialog_company_event_select_confirm_exist),
                        getString(R.string.dialog_ok))
                        .show(getFragmentManager(), null);
            }
        }
    };

    //endregion
}
