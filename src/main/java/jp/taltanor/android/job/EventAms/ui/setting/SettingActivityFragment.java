/*
 * Shows the logged-in user's year, corporate id, staff id and company name, and offers buttons for
 * logout and for the terms, tutorial and license screens. Views are looked up once in
 * onCreateView. Click listeners and the login text are set on every onResume, so the displayed
 * values are re-read from the database each time the screen comes back. Logout runs in three
 * steps: a confirmation dialog, then the logout API call behind a progress dialog, then
 * logoutFinish. logoutFinish clears the local login, ends the hosting activity with
 * RESULTCODE_LOGOUT and drops the cached company name.
 */
package jp.taltanor.android.job.EventAms.ui.setting;

import android.app.Dialog;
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

import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.database.DBAdapter;
import jp.taltanor.android.job.EventAms.misc.ApiTask;
import jp.taltanor.android.job.EventAms.misc.Constants;
import jp.taltanor.android.job.EventAms.model.ApiResponse;
import jp.taltanor.android.job.EventAms.ui.common.dialogfragment.SimpleDialogFragment;
import jp.taltanor.android.job.EventAms.ui.common.fragment.DefaultFragment;
import jp.taltanor.android.job.EventAms.ui.first.KiyakuActivity;
import jp.taltanor.android.job.EventAms.ui.first.TutrialActivity;
import jp.taltanor.android.job.EventAms.ui.license.LicenseActivity;
import jp.taltanor.android.job.EventAms.utils.CompanyName;
import jp.taltanor.android.job.EventAms.utils.LogUtil;
import jp.taltanor.android.job.EventAms.utils.Utils;

public class SettingActivityFragment extends DefaultFragment {

	/**
	 * Set as the hosting activity's result when logout has cleared the local login, which lets the
	 * activity that started it recognise a logout.
	 */
	public static final int RESULTCODE_LOGOUT = 0x1111;

	private TextView mLoginInfoYearTextView;
	private TextView mLoginInfoCorpIdTextView;
	private TextView mLoginInfoEmpStaffIdTextView;

	private Button mLogoutButton;
	private Button mKiyakuButton;
	private Button mTutrialButton;
	private Button mLicenseButton;
	private TextView mLoginInfoCompanyNameTextView;
	/**
	 * Progress dialog shared by the logout request: onPreExecute creates and shows it, and
	 * onPostExecute dismisses it.
	 */
	private Dialog mDialog;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_setting, container, false);

		setRootView(view);

		setHeaderTitle(getString(R.string.title_activity_setting));

		mLoginInfoYearTextView = (TextView) view.findViewById(R.id.textView_setting_year);
		mLoginInfoCorpIdTextView = (TextView) view.findViewById(R.id.textView_setting_corpId);
		mLoginInfoEmpStaffIdTextView = (TextView) view.findViewById(R.id.textView_setting_empStaffId);
		mLoginInfoCompanyNameTextView = (TextView) view.findViewById(R.id.textView_setting_company_name);

		mLogoutButton = (Button) view.findViewById(R.id.button_setting_logout);
		mKiyakuButton = (Button) view.findViewById(R.id.button_setting_kiyaku);
		mTutrialButton = (Button) view.findViewById(R.id.button_setting_tutrial);
		mLicenseButton = (Button) view.findViewById(R.id.button_setting_license);

		return view;

	}

	@Override
	public void onResume() {
		super.onResume();

		// All four buttons share one listener, which tells them apart by view id.
		mLogoutButton.setOnClickListener(onClickListener);
		mKiyakuButton.setOnClickListener(onClickListener);
		mTutrialButton.setOnClickListener(onClickListener);
		mLicenseButton.setOnClickListener(onClickListener);

		// Refreshes the login text on each resume. When no login is stored, the text views keep
		// whatever the layout or an earlier resume put there.
		setupContents();

	}

	@Override
	public void onPause() {
		super.onPause();

		// Finds the logout confirmation by the "dialog" tag that logoutConfirm uses and dismisses
		// it when the screen pauses. Allowing state loss keeps the dismissal from failing if the
		// fragment manager has already saved its state.
		SimpleDialogFragment dialog = (SimpleDialogFragment) getFragmentManager().findFragmentByTag("dialog");
		if (null != dialog) {
			dialog.dismissAllowingStateLoss();
		}

	}

	private void setupContents() {
		LogUtil.v();

		// Nothing is written unless DBAdapter reports a login.
		if (DBAdapter.getInstance().isLogin()) {
			// The stored login year is text. Integer.valueOf throws NumberFormatException if it is
			// not a plain integer, and the parsed value is turned back into a string for the
			// format.
			int year = Integer.valueOf(DBAdapter.getInstance().getConstValueLoginYear());
			String corpId = DBAdapter.getInstance().getConstValueLoginCorpId();
			String empStaffId = DBAdapter.getInstance().getConstValueLoginEmpStaffId();
			// Reads only the cached company name, with no API request. It is "" when nothing is
			// cached, and the format is then filled with an empty name.
			String companyName = CompanyName.getInstance().getCompanyName();
			mLoginInfoYearTextView.setText(String.format(getString(R.string.setting_login_year_format), String.valueOf(year)));
			mLoginInfoCorpIdTextView.setText(String.format(getString(R.string.setting_login_corpIid_format), corpId));
			mLoginInfoEmpStaffIdTextView.setText(String.format(getString(R.string.setting_login_empStaffId_format), empStaffId));
			mLoginInfoCompanyNameTextView.setText(String.format(getString(R.string.setting_login_company_name_format), companyName));
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			// Logout goes through a confirmation dialog first, the other buttons open their
			// screens directly, and any other id is ignored.
			switch (v.getId()) {
				case R.id.button_setting_logout:
					logoutConfirm();
					break;
				case R.id.button_setting_kiyaku:
					intent = new Intent(getActivity(), KiyakuActivity.class);
					startActivity(intent);
					break;
				case R.id.button_setting_tutrial:
					intent = new Intent(getActivity(), TutrialActivity.class);
					startActivity(intent);
					break;
				case R.id.button_setting_license:
					intent = new Intent(getActivity(), LicenseActivity.class);
					startActivity(intent);
					break;
				default:
					break;
			}
		}
	};


	private void requestApiLogout() {
		String urlString = Constants.API_LOGOUT;

		// With an empty logout URL the method only logs and returns, so no dialog is shown and the
		// user stays logged in.
		if (TextUtils.isEmpty(urlString)) {
			LogUtil.e("API url is empty!");
			return;
		}

		new ApiTask(urlString) {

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
			public void onApiSuccess(int statusCode, String responseEntry) {
				super.onApiSuccess(statusCode, responseEntry);

				LogUtil.d("responseEntry : " + statusCode + ", " + responseEntry);
				ApiResponse apiResponse;
				// Any response that parses as JSON leads to logoutFinish. A JSON syntax error
				// instead shows the parse-failure dialog and returns, leaving the local login in
				// place.
				try {
					apiResponse = new Gson().fromJson(responseEntry, ApiResponse.class);
				} catch (JsonSyntaxException e) {
					LogUtil.printStackTrace(e);
					ApiTask.apiDialogFailedToJsonParse(getActivity(), getFragmentManager());
					return;
				}

				logoutFinish();

			}

			@Override
			public void onApiFailure(int statusCode, String responseEntry) {
				super.onApiFailure(statusCode, responseEntry);

				LogUtil.d("responseEntry : " + statusCode + ", " + responseEntry);

				// An API failure still runs the local logout, so logging out does not depend on
				// the server call succeeding.
				logoutFinish();
			}

			@Override
			protected void onMaintenance() {
				super.onMaintenance();

				// During maintenance the local logout also proceeds.
				logoutFinish();
			}
		}.execute();
	}


	private void logoutConfirm() {

		// The title is null. Only the positive button starts the logout request, and cancelling
		// does nothing further.
		SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(null, getString(R.string.dialog_setting_logout_confirm)
				, getString(R.string.dialog_cancel)
				, getString(R.string.dialog_ok)
				, new SimpleDialogFragment.Callbacks() {
					@Override
					public void onPositive(SimpleDialogFragment dialog, DialogInterface dialogInterface, int which) {
						requestApiLogout();
					}

					@Override
					public void onNegative(SimpleDialogFragment dialog, DialogInterface dialogInterface, int which) {

					}
				});

		// onPause looks for this "dialog" tag to find and dismiss the confirmation.
		dialog.show(getFragmentManager(), "dialog");

	}


	/**
	 * Clears the login through DBAdapter.logout and acts on its boolean result.
	 */
	private void logoutFinish() {
		//ログイン情報をクリア

		if (DBAdapter.getInstance().logout()) {

			// The result must be set before finish to reach the caller. finish does not stop this
			// method, so the company data below is still cleared.
			getActivity().setResult(RESULTCODE_LOGOUT);
			getActivity().finish();

			// Removes the stored and in-memory company name and fetch time, so the next login
			// fetches the name again.
			CompanyName.getInstance().deleteCompanyData();

		} else {
			// When the database write fails, the write-failure dialog is shown and the screen
			// stays open.
			DBAdapter.newDialogFailedToWriteDatabaseShow(getFragmentManager(), null);
		}
	}

	private void logoutFailed() {

		SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(null, getString(R.string.dialog_setting_logout_api_failed)
				, getString(R.string.dialog_ok));

		dialog.show(getFragmentManager(), null);

	}

}
