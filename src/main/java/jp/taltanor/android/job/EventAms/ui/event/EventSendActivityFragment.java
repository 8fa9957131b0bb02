/*
 * Uploads an event's unsent entries to the entry API in batches and marks each batch as sent once
 * the server answers SUCCESS. onResume starts a check through MultiCheckUtils, and only its
 * callback fills the screen. That fill shows the company name, a login-year comment, the event
 * details and the unsent count, and enables the send button when the count is above zero. A tap
 * starts a worker thread that queries up to ApiRequestEntry.LIMIT unsent entries, keeps them in
 * eventEntrysNotSendTemp and posts them with ApiTask. Each SUCCESS marks that batch as sent and
 * queries again on a new thread until nothing is left, then the completion dialog appears. One
 * progress dialog in mDialog stays up across all passes and is closed on completion or on any
 * error.
 */
package jp.taltanor.android.job.EventAms.ui.event;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import androidx.collection.SparseArrayCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Date;

import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.database.DBAdapter;
import jp.taltanor.android.job.EventAms.misc.ApiTask;
import jp.taltanor.android.job.EventAms.misc.Constants;
import jp.taltanor.android.job.EventAms.model.ApiRequestEntry;
import jp.taltanor.android.job.EventAms.model.ApiResponse;
import jp.taltanor.android.job.EventAms.model.EventEntry;
import jp.taltanor.android.job.EventAms.model.UserEvent;
import jp.taltanor.android.job.EventAms.ui.common.activity.EventDataBaseActivity;
import jp.taltanor.android.job.EventAms.ui.common.dialogfragment.SimpleDialogFragment;
import jp.taltanor.android.job.EventAms.ui.common.fragment.DefaultFragment;
import jp.taltanor.android.job.EventAms.ui.first.LoginActivity;
import jp.taltanor.android.job.EventAms.utils.CompanyName;
import jp.taltanor.android.job.EventAms.utils.LogUtil;
import jp.taltanor.android.job.EventAms.utils.MultiCheckUtils;
import jp.taltanor.android.job.EventAms.utils.Utils;

public class EventSendActivityFragment extends DefaultFragment {

    private static final int REQUESTCODE_LOGIN = 0x1111;

    private TextView mCommentTextView;
    private TextView mEventDateTextView;
    private TextView mEventPlaceTextView;
    private TextView mEventNameTextView;
    private TextView mEventAreaTextView;
    private TextView mEventCountTextView;
    private Button mButtonDone;

    /**
     * Supplied by the host activity in onAttach; it is handed to MultiCheckUtils and to every
     * database query and request built here.
     */
    private UserEvent mUserEvent;

    /**
     * Set once per tap, before the first batch, so every batch of one send carries the same send
     * timestamp.
     */
    private long mSendDateTimeMillis;
    /**
     * Progress dialog shared by the worker passes and the API callbacks; it is reused while
     * showing and closed on finish, on error or on destroy.
     */
    private Dialog mDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_event_send, container, false);

        setRootView(view);
        setHeaderTitle(getString(R.string.title_activity_event_send));

        mCommentTextView = (TextView) view.findViewById(R.id.textView_event_send_comment);
        mEventDateTextView = (TextView) view.findViewById(R.id.textView_event_send_event_date);
        mEventPlaceTextView = (TextView) view.findViewById(R.id.textView_event_send_event_place);
        mEventNameTextView = (TextView) view.findViewById(R.id.textView_event_send_event_name);
        mEventAreaTextView = (TextView) view.findViewById(R.id.textView_event_send_event_area);
        mEventCountTextView = (TextView) view.findViewById(R.id.textView_event_send_event_count);
        mButtonDone = (Button) view.findViewById(R.id.button_event_send_done);

        return view;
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

        mButtonDone.setOnClickListener(onClickListener);

        // The event and the callback are set on the shared MultiCheckUtils instance before the
        // check starts, so the callback redraws this screen for this event; nothing is drawn until
        // the callback runs.
        MultiCheckUtils.getInstance().setUserEvent(mUserEvent);
        MultiCheckUtils.getInstance().setOnCallBackMultiCheckResult(new MultiCheckUtils.OnCallBackMultiCheckResult() {
            @Override
            public void callbackMultiCheckResult() {
                setupContents();
            }
        });
        MultiCheckUtils.getInstance().startMultiCheck(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // SimpleDialogFragmentが表示されていた場合OKを押したとみなして終了
        SimpleDialogFragment simpleDialogFragment = (SimpleDialogFragment) getFragmentManager().findFragmentByTag("dialog");

        // Only finishSendEventEntry shows a dialog with this tag; error dialogs are shown without
        // one, so a pause during an error leaves the activity open.
        if (simpleDialogFragment != null) {
            simpleDialogFragment.dismissAllowingStateLoss();
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a progress dialog still up from an unfinished send when the fragment is
        // destroyed.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The count is read fresh on each tap, and get with a default of 0 covers a result
            // with no not-sent key. For example, {NOT_SEND: 3} starts a send, while an empty
            // result gives 0 and the tap does nothing.
            SparseArrayCompat<Integer> entryCount = DBAdapter.getInstance().eventEntryCount(mUserEvent);
            int count = entryCount.get(EventEntry.ENTRY_STATUS_NOT_SEND, 0);

            if (count > 0) {
                sendEventEntry();
            }
        }
    };

    private void setupContents() {
        LogUtil.v();

        // 会社名を取得して表示
        CompanyName.getInstance().getOrRequestCompanyName(new CompanyName.OnCallBackCompanyName() {
            @Override
            public void onGetCompanyName(String companyName) {
                setupCompany(companyName);
            }
        });

        // 説明コメントの表示
        String loginYear = DBAdapter.getInstance().getConstValueLoginYear();
        // TextUtils.isEmpty treats both null and "" as empty, so a missing login year clears the
        // comment instead of formatting it into the text.
        if (TextUtils.isEmpty(loginYear)) {
            mCommentTextView.setText("");
        } else {
            mCommentTextView.setText(getString(R.string.event_send_comment_format, loginYear));
        }

        // イベント情報の表示
        String eventDateStr = mUserEvent.getFormattedDate(R.string.event_select_confirm_event_date_date_format);
        String eventPref = mUserEvent.eventPref;
        String eventName = mUserEvent.eventName;
        String eventArea = mUserEvent.eventAreaName;
        mEventDateTextView.setText(String.format(getString(R.string.event_send_event_date_format), String.valueOf(eventDateStr)));
        mEventPlaceTextView.setText(String.format(getString(R.string.event_send_event_place_format), String.valueOf(eventPref)));
        mEventNameTextView.setText(String.format(getString(R.string.event_send_event_name_format), String.valueOf(eventName)));
        mEventAreaTextView.setText(String.format(getString(R.string.event_send_event_area_format), String.valueOf(eventArea)));


        // DB内からエントリー件数を取得
        SparseArrayCompat<Integer> entryCount = DBAdapter.getInstance().eventEntryCount(mUserEvent);
        int count = entryCount.get(EventEntry.ENTRY_STATUS_NOT_SEND, 0);

        // エントリー件数の表示
        mEventCountTextView.setText(String.format(getString(R.string.event_send_event_count_format), String.valueOf(count)));

        // 送信ボタン制御
        // エントリーがなければ無効
        mButtonDone.setEnabled(count > 0);
    }

    private void sendEventEntry() {
        startSendEventEntry();
    }

    private void startSendEventEntry() {
        // A dialog that is still showing is reused so repeated passes do not stack dialogs; only a
        // missing or hidden one is replaced.
        if (mDialog == null || !mDialog.isShowing()) {
            mDialog = Utils.getDialog(getActivity());
            mDialog.show();
        }

        // The database queries and request building run off the UI thread; the send time is
        // captured inside the worker just before the first pass.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mSendDateTimeMillis = System.currentTimeMillis();
                sendEventEntryNotSend(mUserEvent);
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    private void finishSendEventEntry() {
        // Reached on the UI thread through the post in sendEventEntryNotSend; it closes the
        // progress dialog before showing completion.
        mDialog.dismiss();

        // ダイアログのタイトルを設定
        String title = mUserEvent.getDialogTitle();
        // 送信完了のメッセージを設定
        String message = getString(R.string.dialog_event_send_done);
        // Positiveボタンのテキストを設定
        String positiveText = getString(R.string.dialog_ok);

        // Non-cancelable completion dialog whose OK finishes the activity; onPause treats an open
        // one the same way.
        SimpleDialogFragment simpleDialogFragment = SimpleDialogFragment.newInstance(
                title,
                message,
                null,
                positiveText,
                new SimpleDialogFragment.Callbacks() {
                    @Override
                    public void onPositive(SimpleDialogFragment fragment, DialogInterface dialog, int which) {
                        getActivity().finish();
                    }

                    @Override
                    public void onNegative(SimpleDialogFragment fragment, DialogInterface dialog, int which) {

                    }
                }
        );
        simpleDialogFragment.setCancelable(false);
        simpleDialogFragment.show(getFragmentManager(), "dialog");
    }

    /**
     * Holds the entries of the request in flight so that the SUCCESS handler can mark exactly
     * those as sent. Each request replaces what an earlier, failed one left.
     */
    private ArrayList<EventEntry> eventEntrysNotSendTemp = new ArrayList<>();
    /**
     * One pass of the send loop, run on a worker thread. It reads up to ApiRequestEntry.LIMIT
     * unsent entries and either posts them or, when none are left, ends the loop on the UI thread.
     * The SUCCESS handler calls it again. With a limit of 50 and 120 unsent entries, the passes
     * send 50, 50 and 20, and a fourth, empty query shows the completion dialog.
     */
    private void sendEventEntryNotSend(UserEvent userEvent) {
        ArrayList<EventEntry> eventEntrysNotSend = DBAdapter.getInstance().eventEntrySelectUnsent(userEvent, ApiRequestEntry.LIMIT);

        LogUtil.d("eventEntrysNotSend(\"" + userEvent.eventId + "\", \"" + userEvent.eventAreaId + "\", \"" + userEvent.eventDate + "\"), count:" + eventEntrysNotSend.size() + ", list:" + new Gson().toJson(eventEntrysNotSend));

        if (eventEntrysNotSend.size() > 0) {
            String companyYear = DBAdapter.getInstance().getConstValueLoginYear();
            // Any login year other than "2019", null included, is sent exactly as stored.
            if ("2019".equals(companyYear)) {
                // 2019年度の場合は年度を空で送信
                companyYear = "";
            }
            String corporationId = DBAdapter.getInstance().getConstValueLoginCorpId();

            Date currentDate = new Date(mSendDateTimeMillis);
            String dataSendDateTime = ApiRequestEntry.createDataSendDateTimeString(currentDate);

            ApiRequestEntry requestEntry = new ApiRequestEntry(companyYear, corporationId, userEvent, dataSendDateTime, eventEntrysNotSend);

            LogUtil.d("requestEntry : " + new Gson().toJson(requestEntry));

            // Filled before the request is started, so the list is complete by the time the
            // SUCCESS handler reads it.
            eventEntrysNotSendTemp.clear();
            eventEntrysNotSendTemp.addAll(eventEntrysNotSend);

            requestApiEntry(new Gson().toJson(requestEntry));

        } else {
            // Passes run on a worker thread; the dialogs are handled on the UI thread.
            mButtonDone.post(this::finishSendEventEntry);
        }
    }

    private void updateEventEntryStatus() {
        // Marks the batch from the last request as sent, then clears the list so the same rows
        // cannot be marked again by a later call.
        DBAdapter.getInstance().eventEntryUpdateSent(mUserEvent, eventEntrysNotSendTemp);
        eventEntrysNotSendTemp.clear();
    }

    private void requestApiEntry(String json) {
        String url = Constants.API_ENTRY;
        // An empty API_ENTRY logs an error and sends nothing.
        if (TextUtils.isEmpty(url)) {
            LogUtil.e("API url is empty!");
            return;
        }

        ApiTask apiTask = new ApiTask(url, json) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Object responseObject) {
                super.onPostExecute(responseObject);
            }

            @Override
            public void onApiSuccess(int statusCode, String responseText) {
                super.onApiSuccess(statusCode, responseText);
                LogUtil.d("responseEntry : " + statusCode + ", " + responseText);

                ApiResponse response;
                try {
                    // Gson throws JsonSyntaxException on malformed JSON. The parse-failure dialog
                    // is shown, the progress dialog is closed and the batch stays unsent in the
                    // database.
                    response = new Gson().fromJson(responseText, ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    LogUtil.printStackTrace(e);
                    ApiTask.apiDialogFailedToJsonParse(getActivity(), getFragmentManager());
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    return;
                }

                // パース成功
                if ("SUCCESS".equals(response.status)) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // DB内のステータスを更新
                            updateEventEntryStatus();

                            // リクエストがあるか再チェック
                            sendEventEntryNotSend(mUserEvent);
                        }
                    };
                    Thread thread = new Thread(runnable);
                    thread.start();
                } else {  // status が SUCCESS以外
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    // Either session status sends the user to LoginActivity with the batch still
                    // unsent in the database.
                    if ("SESSION_TIMEOUT".equals(response.status) || "UNAUTHORIZED".equals(response.status)) {
                        // ログイン画面へ遷移
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    } else {
                        // ※sessionTimeout, unauthorized 以外のステータスはこのダイアログに統一
                        String title = mUserEvent.getDialogTitle();
                        String message = getString(R.string.dialog_event_send_api_others);

                        // エラーの表示
                        String okLabel = getString(R.string.dialog_ok);
                        // Every other status shows this one generic error dialog, then repaints
                        // the screen on the UI thread so the count and the button reflect what is
                        // still unsent.
                        SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(
                                title,
                                message,
                                okLabel
                        );
                        dialog.show(getFragmentManager(), null);

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setupContents();
                            }
                        });
                    }
                }
            }

            @Override
            public void onApiFailure(int statusCode, String responseText) {
                super.onApiFailure(statusCode, responseText);
                LogUtil.d("responseEntry : " + statusCode + ", " + responseText);

                // On a network failure the progress dialog is closed and the network dialog shown;
                // the entries stay unsent, so a later tap sends them again.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                ApiTask.apiDialogFailedToNetwork(getActivity(), getFragmentManager());
            }

            @Override
            protected void onMaintenance() {
                super.onMaintenance();
                // During maintenance the progress dialog is closed and the maintenance dialog
                // shown, with the batch left unsent.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                ApiTask.apiDialogUnderMaintenance(getActivity(), getFragmentManager());
            }
        };
        apiTask.execute();
    }

}
