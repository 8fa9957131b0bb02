package jp.taltanor.android.job.EventAms.ui.common.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.taltanor.android.job.EventAms.R;

// アップデート選択ダイアログクラス
public class UpdateDialogFragment extends DialogFragment {
// Private Static Final定数
    private static final String TAG_DIALOG_UPDATE = "TAG_DIALOG_UPDATE";

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(String.format("market://details?id=%s", getActivity().getPackageName())));
                startActivity(intent);
            }
        };

        // DialogFragment applies its own cancelable flag to the dialog, so the
        // setCancelable(false) in showDialog is what stops the back key from closing it.
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dialog_update_message)
                .setPositiveButton(R.string.dialog_update_positive, listener)
                .setCancelable(false)
                .create();
    }

	public static void showDialog(Fragment targetFragment, int requestId) {
		FragmentManager fm = targetFragment.getFragmentManager();
		UpdateDialogFragment fragment = (UpdateDialogFragment) fm.findFragmentByTag(TAG_DIALOG_UPDATE);
		if (fragment == null) {
			fragment = new UpdateDialogFragment();
			// requestId is recorded as the request code together with the target fragment.
			fragment.setTargetFragment(targetFragment, requestId);
			fragment.setCancelable(false);
			fragment.show(targetFragment.getFragmentManager(), TAG_DIALOG_UPDATE);
		}
	}

}
