/*
 * Shows a dialog that cannot be cancelled, titled from four strings (id, date, category, name),
 * with two buttons that open event screens. newInstance puts the strings into the fragment's
 * arguments. onCreateDialog copies them into fields, and onCreateView then inflates the layout and
 * formats the title from those fields. The title therefore depends on the dialog being created
 * before the view, which is the order DialogFragment uses. One shared listener handles both
 * buttons.
 */
package jp.taltanor.android.job.EventAms.ui.common.dialogfragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.ui.event.CompanyEventAddActivity;
import jp.taltanor.android.job.EventAms.ui.event.CompanyEventSelectActivity;
import jp.taltanor.android.job.EventAms.ui.event.EventTypeSelectActivity;

/**
 * 独自のダイアログ。
 */
public class CustomDialogFragment extends DialogFragment {
    public static final String ARG_KEY_ID = "ARG_KEY_ID";
    private String mID;
    public static final String ARG_KEY_DATE = "ARG_KEY_DATE";
    private String mDate;
    public static final String ARG_KEY_CATEGORY = "ARG_KEY_CATEGORY";
    private String mCategory;
    public static final String ARG_KEY_NAME = "ARG_KEY_NAME";
    private String mName;

    /**
     * 表示するダイアログの作成。
     *
     * @param id ID
     * @param date 日付
     * @param category カテゴリ
     * @param name 名称
     * @return the fragment.
     */
    public static CustomDialogFragment newInstance( String id,String date,String category,String name) {
        // The values go into the arguments Bundle rather than fields because the framework
        // re-creates the fragment with its no-argument constructor and hands the same arguments
        // back.
        Bundle arguments = new Bundle();
        arguments.putString(ARG_KEY_ID, id);
        arguments.putString(ARG_KEY_DATE, date);
        arguments.putString(ARG_KEY_CATEGORY, category);
        arguments.putString(ARG_KEY_NAME, name);
        CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setArguments(arguments);
        return dialog;
    }


    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        //getArgumentsを加える
        final Bundle arguments = getArguments();
        // Calling toString() on each value throws NullPointerException when a key is absent or
        // holds null, so all four strings passed to newInstance must be non-null.
        mID       = arguments.get(ARG_KEY_ID).toString();
        mDate     = arguments.get(ARG_KEY_DATE).toString();
        mCategory = arguments.get(ARG_KEY_CATEGORY).toString();
        mName     = arguments.get(ARG_KEY_NAME).toString();
        //ダイアログ外をタッチしてもキャンセルされないようにする
        this.setCancelable(false);
        // Both flags are cleared, so neither the back key nor a tap outside the window closes the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.view_custom_dialog,null);
        setupContents(view);
        return view;
    }

    //Dialogのイベントをボタン実行イベントに変更
    private void setupContents(final View view) {
        final TextView dialogTitle = (TextView)view.findViewById(R.id.custom_dialog_title);
        final Button selectButton = (Button)view.findViewById(R.id.button_company_event_select);
        final Button addButton = (Button)view.findViewById(R.id.button_company_event_add);
        selectButton.setOnClickListener(onClickListener);
        addButton.setOnClickListener(onClickListener);
        // The field values are passed to the format resource in the order id, date, category,
        // name.
        dialogTitle.setText(getString(R.string.dialog_company_event_add_title_format,mID,mDate,mCategory,mName));
    }

    public OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's ID; a click from any other view falls through and
            // does nothing.
            switch (v.getId()) {
                case R.id.button_company_event_add:
                    Intent intentCompanyEventAdd = new Intent(getActivity(), CompanyEventAddActivity.class);
                    // With CLEAR_TOP, an add screen already in the task is brought forward and the
                    // activities above it are finished, instead of a second copy being stacked.
                    intentCompanyEventAdd.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intentCompanyEventAdd);
                    break;
                case R.id.button_company_event_select:
                    // startActivities shows the last intent and leaves the earlier one beneath it,
                    // so back from company event selection returns to event type selection.
                    // CLEAR_TOP on the first intent clears whatever sits above an existing event
                    // type screen.
                    Intent[] intentArray = new Intent[2];
                    // 画面遷移
                    intentArray[0] = new Intent(getActivity(), EventTypeSelectActivity.class);
                    //企業イベント選択へ
                    intentArray[1] = new Intent(getActivity(), CompanyEventSelectActivity.class);
                    intentArray[0].setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivities(intentArray);
                    break;
            }
        }
    };

}
