/*
 * Builds an AlertDialog whose title, message, negative button and positive button are each
 * optional, and reports button presses through a Serializable Callbacks object. newInstance packs
 * all of these into the arguments Bundle. onCreate copies the strings into fields, and
 * onCreateDialog adds each part only when its field is non-null. The callbacks are never held in a
 * field; each click reads them back from the arguments.
 */
package jp.taltanor.android.job.EventAms.ui.common.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.io.Serializable;

public class SimpleDialogFragment extends DialogFragment{
    /**
     * Extends Serializable so an implementation can be stored with putSerializable in the
     * arguments; the object has to be serializable for the Bundle to be saved with the fragment's
     * state.
     */
    public interface Callbacks extends Serializable {
        void onNegative(SimpleDialogFragment dialog, DialogInterface dlgInterface, int which);
        void onPositive(SimpleDialogFragment dialog, DialogInterface dlgInterface, int which);
    }

    public static final String ARG_KEY_TITLE = "ARG_KEY_TITLE";
    private String mTitle;
    public static final String ARG_KEY_MESSAGE = "ARG_KEY_MESSAGE";
    private String mMessage;
    public static final String ARG_KEY_NEGATIVE_TITLE = "ARG_KEY_NEGATIVE_TITLE";
    private String mNegativeTitle;
    public static final String ARG_KEY_POSITIVE_TITLE = "ARG_KEY_POSITIVE_TITLE";
    private String mPositiveTitle;
    public static final String ARG_KEY_CALLBACKS = "ARG_KEY_CALLBACKS";

    /**
     * シンプルなダイアログの作成。
     * @param title ダイアログタイトル
     * @param message ダイアログメッセージ
     * @param negativeTitle ネガティブボタンタイトル
     * @param positiveTitle ポジティブボタンタイトル
     * @param callbacks コールバック
     * @return The fragment
     */
    public static SimpleDialogFragment newInstance(String title, String message, String negativeTitle, String positiveTitle, Callbacks callbacks) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_KEY_TITLE, title);
        arguments.putString(ARG_KEY_MESSAGE, message);
        arguments.putString(ARG_KEY_NEGATIVE_TITLE, negativeTitle);
        arguments.putString(ARG_KEY_POSITIVE_TITLE, positiveTitle);
        arguments.putSerializable(ARG_KEY_CALLBACKS, callbacks);
        SimpleDialogFragment dialog = new SimpleDialogFragment();
        dialog.setArguments(arguments);
        return dialog;
    }

    /**
     * シンプルなダイアログの作成。
     * @param title ダイアログタイトル
     * @param message ダイアログメッセージ
     * @param negativeTitle ネガティブボタンタイトル
     * @return The fragment
     */
    public static SimpleDialogFragment newInstance(String title, String message, String negativeTitle) {
        // Passes null for the positive title and the callbacks, which gives a dialog with one
        // negative button whose click only closes it.
        return SimpleDialogFragment.newInstance(title, message, negativeTitle, null, null);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();

        // Each key is checked first, so an absent or null value leaves its field null, which
        // onCreateDialog reads as "leave this part out".
        if( arguments != null ){
            if( arguments.get(ARG_KEY_TITLE) != null) {
                mTitle = arguments.get(ARG_KEY_TITLE).toString();
            }
            if( arguments.get(ARG_KEY_MESSAGE) != null ) {
                mMessage = arguments.get(ARG_KEY_MESSAGE).toString();
            }
            if( arguments.get(ARG_KEY_NEGATIVE_TITLE) != null) {
                mNegativeTitle = arguments.get(ARG_KEY_NEGATIVE_TITLE).toString();
            }
            if( arguments.get(ARG_KEY_POSITIVE_TITLE) != null) {
                mPositiveTitle = arguments.get(ARG_KEY_POSITIVE_TITLE).toString();
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (mTitle != null) {
            // タイトル
            builder.setTitle(mTitle);
        }

        if( mMessage != null ) {
            //メッセージ
            builder.setMessage(mMessage);
        }

        // For example, newInstance("Error", "Failed", "OK") sets the title and message and adds
        // only the negative button, because the positive title is null.
        if (mNegativeTitle != null) {
            builder.setNegativeButton(mNegativeTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The null check lets a dialog built without callbacks still close on click,
                    // since AlertDialog dismisses itself after any button listener runs.
                    if (getCallbacks() != null) {
                        getCallbacks().onNegative(SimpleDialogFragment.this,dialog, which);
                    }
                }
            });
        }

        if (mPositiveTitle != null) {
            builder.setPositiveButton(mPositiveTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getCallbacks() != null) {
                        getCallbacks().onPositive(SimpleDialogFragment.this,dialog, which);
                    }
                }
            });
        }
        return builder.create();
    }

    /**
     * Casts whatever newInstance stored and returns null when no callbacks were given; it expects
     * the arguments set by newInstance to be present.
     */
    private Callbacks getCallbacks() {
        return (Callbacks)getArguments().getSerializable(ARG_KEY_CALLBACKS);
    }
}
