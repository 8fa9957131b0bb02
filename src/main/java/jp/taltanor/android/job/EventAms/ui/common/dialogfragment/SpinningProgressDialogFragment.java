/*
 * Shows a spinner-style ProgressDialog with an optional title and message, plus a negative button
 * when a cancel label is given. newInstance stores these strings and a Serializable Callbacks
 * object in the arguments. onCreate copies the strings into fields, and onCreateDialog builds the
 * dialog from them. A press on the cancel button and a cancel by back key or outside touch both
 * end in Callbacks.onCancel, so the caller handles the two the same way.
 */
package jp.taltanor.android.job.EventAms.ui.common.dialogfragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.io.Serializable;

/**
 * A simple {@link DialogFragment} subclass.
 * Use the {@link SpinningProgressDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SpinningProgressDialogFragment extends DialogFragment {

    /**
     * Serializable so the callbacks can be stored in the arguments Bundle alongside the strings.
     */
    public interface Callbacks extends Serializable {
        void onCancel(SpinningProgressDialogFragment dialog, DialogInterface dlgInterface);
    }

    public static final String ARG_KEY_TITLE = "ARG_KEY_TITLE";
    private String mTitle;
    public static final String ARG_KEY_MESSAGE = "ARG_KEY_MESSAGE";
    private String mMessage;
    public static final String ARG_KEY_CANCEL = "ARG_KEY_CANCEL";
    private String mCancel;
    public static final String ARG_KEY_CALLBACKS = "ARG_KEY_CALLBACKS";


    private ProgressDialog mProgressDialog;
    private OnFragmentInteractionListener mListener;


    /**
     * シンプルなプログレスダイアログの作成。
     * @param title ダイアログタイトル
     * @param message ダイアログメッセージ
     * @param cancel キャンセルボタンタイトル
     * @return The fragment
     */
    public static SpinningProgressDialogFragment newInstance(String title, String message, String cancel, Callbacks callbacks) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_KEY_TITLE, title);
        arguments.putString(ARG_KEY_MESSAGE, message);
        arguments.putString(ARG_KEY_CANCEL, cancel);
        arguments.putSerializable(ARG_KEY_CALLBACKS, callbacks);
        SpinningProgressDialogFragment dialog = new SpinningProgressDialogFragment();
        dialog.setArguments(arguments);
        return dialog;
    }

    /**
     * シンプルなプログレスダイアログの作成。
     * @param title ダイアログタイトル
     * @param message ダイアログメッセージ
     * @return The fragment
     */
    public static SpinningProgressDialogFragment newInstance(String title, String message) {
        // Passes null for the cancel label and the callbacks, so the dialog has no button and a
        // cancel is reported to no one.
        return SpinningProgressDialogFragment.newInstance(title, message, null, null);
    }

    /**
     * The framework re-creates the fragment through this constructor, which is why every value
     * travels in the arguments.
     */
    public SpinningProgressDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getString yields null for a missing key, which leaves the field null; the checks below
        // store the same values again only where they are non-null.
        if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_KEY_TITLE);
            mMessage = getArguments().getString(ARG_KEY_MESSAGE);
            mCancel = getArguments().getString(ARG_KEY_CANCEL);
        }

        final Bundle arguments = getArguments();
        if( arguments != null && arguments.get(ARG_KEY_TITLE) != null) {
            mTitle = arguments.get(ARG_KEY_TITLE).toString();
        }
        if( arguments != null && arguments.get(ARG_KEY_MESSAGE) != null ) {
            mMessage = arguments.get(ARG_KEY_MESSAGE).toString();
        }
        if( arguments != null && arguments.get(ARG_KEY_CANCEL) != null) {
            mCancel = arguments.get(ARG_KEY_CANCEL).toString();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        mProgressDialog = new ProgressDialog(getActivity());
        //くるくる
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        if (mTitle != null) {
            //タイトル
            mProgressDialog.setTitle(mTitle);
        }

        if( mMessage != null ) {
            //メッセージ
            mProgressDialog.setMessage(mMessage);
        }

        // A cancel label adds the negative button and marks the fragment cancellable, so the back
        // key also cancels the dialog.
        if (mCancel != null) {
            setCancelable(true);
            // A button press dismisses the dialog rather than cancelling it, so onCancel below
            // does not also fire and the callback runs once per press.
            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getCallbacks() != null) {
                        getCallbacks().onCancel(SpinningProgressDialogFragment.this, dialog);
                    }
                }
            });
        }
        return mProgressDialog;
    }

    /**
     * Runs when the dialog is cancelled by the back key or a touch outside, and forwards to the
     * same callback as the button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (getCallbacks() != null) {
            getCallbacks().onCancel(this, dialog);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Reads the callbacks back from the arguments on each call and returns null when none were
     * passed.
     */
    private Callbacks getCallbacks() {
        return (Callbacks)getArguments().getSerializable(ARG_KEY_CALLBACKS);
    }
}
