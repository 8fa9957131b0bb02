/*
 * Shows the event picked earlier in the flow and saves it as a user event when the done button is
 * tapped. onAttach takes the event from the host activity and onCreateView binds the views.
 * Android calls both before onResume, which attaches the button listener and fills the four text
 * views. A successful save shows a non-cancelable dialog tagged "dialog" whose OK returns to
 * MainActivity. A failed save shows a plain message dialog and the user stays here. Pausing while
 * the tagged dialog is open counts as pressing OK.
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

public class EventSelectConfirmActivityFragment extends DefaultFragment {

    private TextView mEventDateTextView;
    private TextView mEventPlaceTextView;
    private TextView mEventNameTextView;
    private TextView mEventAreaTextView;
    private Button mButtonDone;

    /**
     * Event being confirmed, supplied by the host activity; setupContents and the click handler
     * read it without a null check, so the host is expected to provide one.
     */
    private UserEvent mUserEvent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_event_select_confirm, container, false);

        setRootView(view);
        setHeaderTitle(getString(R.string.title_activity_event_select_confirm));

        mEventDateTextView = (TextView) view.findViewById(R.id.textView_event_select_confirm_event_date);
        mEventPlaceTextView = (TextView) view.findViewById(R.id.textView_event_select_confirm_event_place);
        mEventNameTextView = (TextView) view.findViewById(R.id.textView_event_select_confirm_event_name);
        mEventAreaTextView = (TextView) view.findViewById(R.id.textView_event_select_confirm_event_area);
        mButtonDone = (Button) view.findViewById(R.id.button_event_select_confirm_done);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only an EventDataBaseActivity host supplies event data; with any other host mUserEvent
        // stays null.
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

        // Attached on every resume; setting a listener replaces the previous one, so repeated
        // resumes do not stack handlers.
        mButtonDone.setOnClickListener(onClickListener);

        // Repaints the text views each time the screen comes back to the foreground.
        setupContents();
    }

    @Override
    public void onPause() {
        super.onPause();

        // SimpleDialogFragmentが表示されていた場合OKを押したとみなして終了
        SimpleDialogFragment simpleDialogFragment = (SimpleDialogFragment) getFragmentManager().findFragmentByTag("dialog");

        // Only the success dialog is shown with the tag "dialog"; the error dialog has no tag, so
        // it is never found here and is left as it is.
        if (simpleDialogFragment != null) {
            simpleDialogFragment.dismissAllowingStateLoss();
            eventSelectDone();
        }
    }

    /**
     * Handler for the done button; the boolean returned by userEventInsert decides which of the
     * two dialogs follows.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // DBに保存
            boolean result = DBAdapter.getInstance().userEventInsert(mUserEvent);

            if (result) {
                // ダイアログのタイトルを設定
                String title = mUserEvent.getDialogTitle();
                // 保存完了のメッセージを設定
                String message =  getString(R.string.dialog_event_select_confirm_saved);
                // Positiveボタンのテキストを設定
                String positiveText = getString(R.string.dialog_ok);

                // No negative button text is given, so only onPositive does anything; with
                // setCancelable(false) below, OK is the only way to leave the dialog.
                SimpleDialogFragment simpleDialogFragment = SimpleDialogFragment.newInstance(
                        title,
                        message,
                        null,
                        positiveText,
                        new SimpleDialogFragment.Callbacks() {

                            @Override
                            public void onPositive(SimpleDialogFragment fragment,DialogInterface dialog, int which) {
                                eventSelectDone();
                            }

                            @Override
                            public void onNegative(SimpleDialogFragment fragment,DialogInterface dialog, int which) {

                            }
                        }
                );
                simpleDialogFragment.setCancelable(false);
                // The "dialog" tag is what onPause looks up to treat a pending success dialog as
                // accepted.
                simpleDialogFragment.show(getFragmentManager(), "dialog");

            } else {
                // エラーのメッセージを設定
                String message =  getString(R.string.dialog_event_select_confirm_exist);
                // Positiveボタンのテキストを設定
                String positiveText = getString(R.string.dialog_ok);

                // A false insert result shows the exist message with a single OK button, no title
                // and no callbacks, so the user stays on this screen.
                SimpleDialogFragment simpleDialogFragment = SimpleDialogFragment.newInstance(
                        null,
                        message,
                        positiveText
                        );
                simpleDialogFragment.show(getFragmentManager(),null);
            }
        }
    };

    private void setupContents() {
        LogUtil.v();

        String eventDateStr = mUserEvent.getFormattedDate(R.string.event_select_confirm_event_date_date_format);
        String eventPref = mUserEvent.eventPref;
        String eventName = mUserEvent.eventName;
        String eventArea = mUserEvent.eventAreaName;

        // Each value passes through String.valueOf before formatting, so a null field shows up as
        // the text null inside its format string.
        mEventDateTextView.setText(String.format(getString(R.string.event_select_confirm_event_date_format), String.valueOf(eventDateStr)));
        mEventPlaceTextView.setText(String.format(getString(R.string.event_select_confirm_event_place_format), String.valueOf(eventPref)));
        mEventNameTextView.setText(String.format(getString(R.string.event_select_confirm_event_name_format), String.valueOf(eventName)));
        mEventAreaTextView.setText(String.format(getString(R.string.event_select_confirm_event_area_format), String.valueOf(eventArea)));
    }

    private void eventSelectDone() {
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity in the
        // task and brings it to the front; the launch extra set to true goes with it.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(HomeActivityFragment.EXTRA_KEY_IS_LAUNCH, true);
        startActivity(intent);
    }

}
