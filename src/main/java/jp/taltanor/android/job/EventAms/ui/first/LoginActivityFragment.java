/*
 * Runs the login screen. On each resume it takes one of two paths. If a login is already stored,
 * the form is filled from the database and only the password can be edited. Otherwise company data
 * is cleared, an app-version check runs, and then fiscal years are fetched. Those years fill the
 * year spinner, stored data for inactive years is deleted, and up to three important notices are
 * loaded in the background. Pressing enter checks the chosen year and the 2022 dummy company-ID
 * ranges, then posts the login JSON. A SUCCESS status records the login and closes the lock
 * screen. Any other status or failure shows a dialog, and a failed fiscal-year fetch shows a retry
 * dialog that calls back through onActivityResult.
 */
package jp.taltanor.android.job.EventAms.ui.first;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.database.DBAdapter;
import jp.taltanor.android.job.EventAms.misc.ApiTask;
import jp.taltanor.android.job.EventAms.misc.Constants;
import jp.taltanor.android.job.EventAms.model.ApiRequestLogin;
import jp.taltanor.android.job.EventAms.model.ApiResponse;
import jp.taltanor.android.job.EventAms.model.ApiResponseFiscalYear;
import jp.taltanor.android.job.EventAms.model.ApiResponseLogin;
import jp.taltanor.android.job.EventAms.model.ApiResponseNotifications;
import jp.taltanor.android.job.EventAms.model.FiscalYear;
import jp.taltanor.android.job.EventAms.model.Notification;
import jp.taltanor.android.job.EventAms.ui.announce.AnnounceDetailActivity;
import jp.taltanor.android.job.EventAms.ui.announce.AnnounceDetailActivityFragment;
import jp.taltanor.android.job.EventAms.ui.common.adapter.KeyValuePairArrayAdapter;
import jp.taltanor.android.job.EventAms.ui.common.dialogfragment.SimpleDialogFragment;
import jp.taltanor.android.job.EventAms.ui.lock.LockFragment;
import jp.taltanor.android.job.EventAms.utils.CompanyName;
import jp.taltanor.android.job.EventAms.utils.FiscalYearUtil;
import jp.taltanor.android.job.EventAms.utils.LogUtil;
import jp.taltanor.android.job.EventAms.utils.LoginYearUtil;
import jp.taltanor.android.job.EventAms.utils.MultiCheckUtils;
import jp.taltanor.android.job.EventAms.utils.Utils;

/**
 * Builds on LockFragment, using its setRootView, setHeaderTitle, hideKeyBoard and
 * closeLockFragment. closeLockFragment is called right after this fragment is removed on a
 * successful login.
 */
public class LoginActivityFragment extends LockFragment {

    private static final int REQUESTCODE_DIALOG_UPDATE = 4368;
    /**
     * Request code given to the retry dialog through setTargetFragment. onActivityResult matches
     * it to tell that dialog's answer apart from other results.
     */
    private static final int REQUESTCODE_DIALOG_FISCAL_YEAR = 4369;

    private static final int LAYOUT_SPINNER_ITEM = R.layout.my_spinner_item;
    private static final int LAYOUT_SPINNER_DROPDOWN_ITEM = R.layout.my_spinner_dropdown_item;

    /**
     * The retry dialog is added under this tag so that show and dismiss can find an existing
     * instance instead of adding a second one.
     */
    private static final String TAG_DIALOG_FISCAL_YEAR = "TAG_DIALOG_FISCAL_YEAR";

    /**
     * Key of the placeholder spinner item. requestApiLogin refuses to send anything while an item
     * with this key is selected.
     */
    private static final int YEAR_NOT_SELECTION = 0;

    private TextView mLoginYearTextView;
    private TextView mLoginCorpIdTextView;
    private TextView mLoginEmpStaffIdTextView;
    private Spinner mLoginYearSpinner;
    private EditText mLoginCorpIdEditText;
    private EditText mLoginEmpStaffIdEditText;
    private EditText mLoginPasswordEditText;
    private Button mEnterButton;
    private TextView mLoginAttentionTextView;
    private View mLoginFooterLayout;
    private TextView mLoginContactTextView;

    /**
     * Progress dialog of whichever request started most recently. Both the login task and the
     * fiscal-year task set it in onPreExecute, and onDestroy dismisses it.
     */
    private Dialog mDialog;

    /**
     * FiscalYearDialogFragment calls this directly, passing the pressed button as resultCode. Only
     * a positive press on the retry dialog acts, by fetching fiscal years again. Every other
     * combination is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUESTCODE_DIALOG_FISCAL_YEAR && resultCode == DialogInterface.BUTTON_POSITIVE) {
            dialogFiscalYearFailedPositive();
            return;
        }
    }

    /**
     * Only inflates and binds views here. Listeners are attached in onResume, and field values and
     * enabled states come later from setupContents.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        setRootView(rootView);
        setHeaderTitle(getString(R.string.title_activity_login));

        mLoginYearTextView = (TextView) rootView.findViewById(R.id.textView_login_year);
        mLoginCorpIdTextView = (TextView) rootView.findViewById(R.id.textView_login_corpId);
        mLoginEmpStaffIdTextView = (TextView) rootView.findViewById(R.id.textView_login_empStaffId);
        mLoginYearSpinner = (Spinner) rootView.findViewById(R.id.spinner_login_year);
        mLoginCorpIdEditText = (EditText) rootView.findViewById(R.id.editText_login_corpId);
        mLoginEmpStaffIdEditText = (EditText) rootView.findViewById(R.id.editText_login_empStaffId);
        mLoginPasswordEditText = (EditText) rootView.findViewById(R.id.editText_login_password);
        mEnterButton = (Button) rootView.findViewById(R.id.button_login_enter);
        mLoginAttentionTextView = (TextView) rootView.findViewById(R.id.textView_login_attention);
        mLoginFooterLayout = rootView.findViewById(R.id.layout_login_footer);
        mLoginContactTextView = (TextView) rootView.findViewById(R.id.textView_login_contact);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Passing null hides the notice block and removes old rows, so stale notices do not show
        // while a new fetch is running.
        updateAnnounce(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners are set again on every resume, so the fetch chain below also runs again each
        // time the screen comes back.
        mEnterButton.setOnClickListener(onClickEnterListener);
        mLoginYearSpinner.setOnItemSelectedListener(onYearItemSelectedListener);

        // A stored login skips the network entirely. Without one, the version check must finish
        // before fiscal years are requested, and only then do the form and notices fill in.
        if(DBAdapter.getInstance().isLogin()) {
            setupContents(null);
        } else {
            CompanyName.getInstance().deleteCompanyData();
            requestApiAppVersion();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // A retry dialog left open would still point at this fragment. It is dismissed here, and a
        // resume that fails again shows it anew.
        dialogFiscalYearDismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismisses the login or fiscal-year progress dialog if the fragment is destroyed while
        // the request is running.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private View.OnClickListener onClickEnterListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            didBtnEnter();
        }
    };

    /**
     * Reads the raw field text for the body. The year is not in the JSON; requestApiLogin takes it
     * from the spinner for the URL and for ApiTask.
     */
    private void didBtnEnter() {
        LogUtil.v();

        String corpId = mLoginCorpIdEditText.getText().toString();
        String empStaffId = mLoginEmpStaffIdEditText.getText().toString();
        String password = replacePasswordYenmark(mLoginPasswordEditText.getText().toString());
        ApiRequestLogin apiRequestLogin = new ApiRequestLogin(corpId, empStaffId, password);
        requestApiLogin(new Gson().toJson(apiRequestLogin));
    }

    // パスワードの¥を\に置き換える
    private String replacePasswordYenmark(String password) {
        // Works one char at a time. Each char is encoded to UTF-16 bytes and compared with the
        // bytes of U+00A5. The same encoder produces both arrays, so equal arrays mean the same
        // character. A match is swapped for the bytes of a backslash before decoding. Example:
        // "ab¥1" yields "ab\1", and "abc" comes back as "abc".
        List<String> _buf = new ArrayList<>();
        for (int i = 0; i < password.length(); i++) {
            _buf.add(String.valueOf(password.charAt(i)));
        }

        // "¥"のUTF16バイト
        byte[] _yen = "\u00a5".getBytes(StandardCharsets.UTF_16);
        // "\\"のUTF16バイト
        byte[] _yenmark = "\\".getBytes(StandardCharsets.UTF_16);

        // One output string per input char, in the same order, so join rebuilds the password with
        // only the yen signs changed.
        ArrayList<String> _results = new ArrayList<>();
        for (String s : _buf) {
            byte[] b = s.getBytes(StandardCharsets.UTF_16);
            if (Arrays.equals(b, _yen)) {
                b = _yenmark;
            }
            _results.add(new String(b, StandardCharsets.UTF_16));
        }

        return join(_results);
    }

    /**
     * Concatenates the pieces in list order with no separator. An empty list gives "".
     */
    private String join(ArrayList<String> stringList) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < stringList.size(); i++) {
            sb.append(stringList.get(i));
        }

        return sb.toString();
    }

    /**
     * Rebuilds the adapter on every call from the placeholder, when not logged in, plus the given
     * years. The previous selection is restored only if it exists in the new list at an index
     * above 0. Example: if a year-2023 pair was selected and the new list is [placeholder, 2022,
     * 2023], index 2 is selected again. Pair equality compares both key and label. Otherwise the
     * spinner stays on its first item.
     */
    private void setupLoginYearSpinner(int[] activeYears) {
        // YEAR_NOT_SELECTION default 0
        Pair<Integer, String> noSelectedItem = new Pair<Integer, String>(YEAR_NOT_SELECTION, getString(R.string.login_year_not_selection));
        // Stays null on the first build, because the spinner has no adapter yet.
        Pair<Integer, String> selectedItem = null;
        if (mLoginYearSpinner.getAdapter() != null) {
            selectedItem = (Pair<Integer, String>) mLoginYearSpinner.getSelectedItem();
        }

        List<Pair<Integer, String>> list = new ArrayList<>();
        // While logged in, the list holds only the stored year, so the spinner cannot show the
        // placeholder.
        if (!DBAdapter.getInstance().isLogin()) {
            list.add(noSelectedItem);
        }
        for (int year : activeYears) {
            Pair<Integer, String> item = new Pair<Integer, String>(year, String.format(getString(R.string.login_year_format), year));
            list.add(item);
        }

        KeyValuePairArrayAdapter<Integer, String> adapter = new KeyValuePairArrayAdapter<Integer, String>(getActivity(), LAYOUT_SPINNER_ITEM);
        adapter.setDropDownViewResource(LAYOUT_SPINNER_DROPDOWN_ITEM);
        adapter.addAll(list);
        mLoginYearSpinner.setAdapter(adapter);

        // Enabled for now; setupContents sets the final enabled state right after this returns.
        mLoginYearSpinner.setEnabled(true);
        if (selectedItem != null && list.indexOf(selectedItem) > 0) {
            mLoginYearSpinner.setSelection(list.indexOf(selectedItem));
        }
    }

    /**
     * Shows the contact text for the chosen year and keeps the enter button in step with the
     * password field.
     */
    private AdapterView.OnItemSelectedListener onYearItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The enter button is enabled even on the placeholder, and the check for year 0
            // happens when the button is pressed. It stays disabled with the rest of the form
            // while no fiscal year could be fetched.
            Pair<Integer, String> pair = (Pair<Integer, String>) parent.getSelectedItem();
            // Reads the key of the selected pair; the placeholder gives YEAR_NOT_SELECTION, and
            // any other item gives a fiscal year.
            int year = pair.first;
            String contact = year == YEAR_NOT_SELECTION ?
                    getString(R.string.login_contact_body_not_selection) : LoginYearUtil.getContact(year);
            mLoginContactTextView.setText(contact);
            // The password field is enabled only when there are active years or a stored login, so
            // the button follows the same rule.
            mEnterButton.setEnabled(mLoginPasswordEditText.isEnabled());
        }

        // With no item selected there is no year to show a contact for and none to log in with, so
        // the button is disabled.
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            mLoginContactTextView.setText("");
            mEnterButton.setEnabled(false);
        }
    };

    /**
     * A null response is replaced by an ApiResponseFiscalYear built from null. Callers can
     * therefore pass null after a failed fetch, and the not-logged-in branch still calls
     * getActiveYears on it.
     */
    private void setupContents(ApiResponseFiscalYear apiResponseFiscalYear) {
        LogUtil.v();

        if (apiResponseFiscalYear == null) {
            apiResponseFiscalYear = new ApiResponseFiscalYear(null);
        }

        if (DBAdapter.getInstance().isLogin()) {
            // The stored year is kept as a string and parsed here. A value that is not a number
            // would throw NumberFormatException.
            int year = Integer.valueOf(DBAdapter.getInstance().getConstValueLoginYear());
            String corpId = DBAdapter.getInstance().getConstValueLoginCorpId();
            String empStaffId = DBAdapter.getInstance().getConstValueLoginEmpStaffId();

            mLoginYearTextView.setText(String.format(getString(R.string.login_exist_year_format), year));
            mLoginCorpIdTextView.setText(String.format(getString(R.string.login_exist_corpId_format), corpId));
            mLoginEmpStaffIdTextView.setText(String.format(getString(R.string.login_exist_empStaffId_format), empStaffId));
            mLoginCorpIdEditText.setText(corpId);
            mLoginEmpStaffIdEditText.setText(empStaffId);

            // The spinner is hidden below but still holds the stored year. requestApiLogin and
            // onApiSuccess read the year from it in this state too.
            setupLoginYearSpinner(new int[]{year});

            // The read-only labels replace the spinner frame and the ID inputs; the password field
            // stays the one editable input.
            mLoginYearTextView.setVisibility(View.VISIBLE);
            mLoginCorpIdTextView.setVisibility(View.VISIBLE);
            mLoginEmpStaffIdTextView.setVisibility(View.VISIBLE);

            ((FrameLayout) mLoginYearSpinner.getParent()).setVisibility(View.GONE);
            mLoginCorpIdEditText.setVisibility(View.GONE);
            mLoginEmpStaffIdEditText.setVisibility(View.GONE);

            mLoginAttentionTextView.setVisibility(View.GONE);
            mLoginFooterLayout.setVisibility(View.GONE);

            mLoginYearSpinner.setEnabled(false);
            mLoginCorpIdEditText.setEnabled(false);
            mLoginEmpStaffIdEditText.setEnabled(false);

            mLoginPasswordEditText.setEnabled(true);
            mEnterButton.setEnabled(true);

        } else {
            // The spinner offers only the years that the last fiscal-year response marked as
            // active.
            int[] activeYears = apiResponseFiscalYear.getActiveYears();
            setupLoginYearSpinner(activeYears);

            mLoginYearTextView.setVisibility(View.GONE);
            mLoginCorpIdTextView.setVisibility(View.GONE);
            mLoginEmpStaffIdTextView.setVisibility(View.GONE);

            ((FrameLayout) mLoginYearSpinner.getParent()).setVisibility(View.VISIBLE);
            mLoginCorpIdEditText.setVisibility(View.VISIBLE);
            mLoginEmpStaffIdEditText.setVisibility(View.VISIBLE);

            mLoginAttentionTextView.setVisibility(View.VISIBLE);
            mLoginFooterLayout.setVisibility(View.VISIBLE);

            // No active years, for example after a failed fetch that passed null, disables the
            // whole form. The caller then shows the retry dialog.
            boolean isEnabled = activeYears.length > 0;
            mLoginYearSpinner.setEnabled(isEnabled);
            mLoginCorpIdEditText.setEnabled(isEnabled);
            mLoginEmpStaffIdEditText.setEnabled(isEnabled);
            mLoginPasswordEditText.setEnabled(isEnabled);
            mEnterButton.setEnabled(isEnabled);
        }
    }

    /**
     * Clears the notice block first. It then fetches the notices of every given year off the main
     * thread and shows the three newest important ones.
     */
    private void setupAnnounce(List<String> years) {
        updateAnnounce(null);

        // One task per year. Each wraps a blocking requestApiAnnounce call that has its own 3000
        // ms limit.
        List<Callable<List<Notification>>> tasks = years.stream()
                .map(year -> (Callable<List<Notification>>)() -> requestApiAnnounce(year))
                .collect(Collectors.toList());

        // A single-thread executor runs the per-year requests one after another, waited for on a
        // thread of its own so that the screen stays usable. invokeAll returns only when all of
        // them have finished, so the 3000 ms get below waits on futures that are already done.
        // The notices are then shown on the UI thread.
        View view = getView();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        new Thread(() -> {
            try {
                // A year whose future fails adds an empty list, so the other years still count.
                // Example: two years with four and two important notices give six, sorted newest
                // updateDate first, and only the top three are shown.
                List<Notification> notifications =  executor.invokeAll(tasks).stream()
                        .map(future -> {
                            try {
                                return future.get(3000, TimeUnit.MILLISECONDS);
                            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                                LogUtil.e("fetch notification error", e);
                                return Collections.<Notification>emptyList();
                            }
                        })
                        .flatMap(List::stream)
                        .filter(Notification::isImportance)
                        .sorted((a, b) -> b.getUpdateDate().compareTo(a.getUpdateDate()))
                        .limit(3)
                        .collect(Collectors.toList());
                // getView was read on the main thread before the worker started. post runs
                // updateAnnounce back on the UI thread, which it needs because it touches views.
                view.post(() -> updateAnnounce(notifications));

            } catch (InterruptedException e) {
                LogUtil.e("fetch notification error", e);
            } finally {
                // Shutting the executor down lets its single thread end once the tasks are done,
                // including after an interrupt.
                executor.shutdown();
            }
        }).start();
    }

    /**
     * Runs on the executor's thread and blocks for up to 3000 ms on the ApiTask result. An empty
     * URL, a result that is not a Bundle, an empty body or a wait error gives an empty list. A
     * JsonSyntaxException from Gson is not caught here; it reaches setupAnnounce as an
     * ExecutionException, and that year then adds no notices.
     */
    private List<Notification> requestApiAnnounce(String year) {
        String pathUrl = LoginYearUtil.replaceApiPathYear(Constants.API_ANNOUNCE, year);

        if(TextUtils.isEmpty(pathUrl)) {
            LogUtil.w("API url is empty!");
            return Collections.emptyList();
        }

        ApiTask apiTask = new ApiTask(pathUrl);

        try {
            Object o = apiTask.execute().get(3000, TimeUnit.MILLISECONDS);
            if (!(o instanceof Bundle)) {
                return Collections.emptyList();
            }
            Bundle bundle = (Bundle) o;

            // The response body is read from the result Bundle under the key "responseData".
            String responseJsonData = bundle.getString("responseData");
            if (TextUtils.isEmpty(responseJsonData)) {
                LogUtil.w("responseData is empty!");
                return Collections.emptyList();
            }

            Gson gson = new Gson();
            ApiResponseNotifications responseNotifications = gson.fromJson(responseJsonData, ApiResponseNotifications.class);
            return responseNotifications.getActiveNotifications();
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            LogUtil.e("fetch notification error", e);
        }

        return Collections.emptyList();
    }

    /**
     * Must run on the UI thread while the view exists. An empty or null list hides the whole
     * notice block. Each row carries its Notification as a tag, and the click handler reads it
     * back from there.
     */
    private void updateAnnounce(List<Notification> items) {
        LogUtil.v();

        if(items == null) {
            items = Collections.emptyList();
        }
        getView().findViewById(R.id.view_home_notif).setVisibility(items.size() > 0 ? View.VISIBLE : View.GONE);
        LinearLayout layout = (LinearLayout) getView().findViewById(R.id.view_home_notif_items);
        layout.removeAllViews();
        for (Notification notification : items) {
            View child = LayoutInflater.from(getActivity()).inflate(R.layout.view_home_notif_item, null);
            child.setTag(notification);
            child.setOnClickListener(v -> {
                Notification item = (Notification) v.getTag();
                // The detail screen receives the notice as JSON under
                // AnnounceDetailActivityFragment's extra key.
                String itemJson = new Gson().toJson(item);
                Intent intent = new Intent(getActivity(), AnnounceDetailActivity.class);
                intent.putExtra(AnnounceDetailActivityFragment.EXTRA_KEY_ANNOUNCE_ITEM_JSON, itemJson);
                startActivity(intent);
            });

            TextView notifItemText = (TextView) child.findViewById(R.id.notif_item_text);
            // The importance icon is drawn at the left of the title.
            notifItemText.setCompoundDrawablesWithIntrinsicBounds(notification.getImportanceRes(), 0, 0, 0);
            notifItemText.setText(notification.getTitle());

            layout.addView(child);
        }
    }

    /**
     * Checks in a fixed order, and any of them can stop before a request is sent. First the URL
     * must be non-empty, then the placeholder year shows showErrorDialog. Next the year is put
     * into the path. Last, for 2022, a dummy company ID shows its own dialog.
     */
    private void requestApiLogin(String requestJson) {
        String pathUrl = Constants.API_LOGIN;

        if(TextUtils.isEmpty(pathUrl)) {
            LogUtil.e("API url is empty!");
            return;
        }

        Pair<Integer, String> selectedItem = (Pair<Integer, String>) mLoginYearSpinner.getSelectedItem();
        if(selectedItem != null) {
            String year = String.valueOf(selectedItem.first);
            if(!TextUtils.isEmpty(year)) {
                // Compares the year in its string form against "0".
                if (year.equals(Integer.toString(YEAR_NOT_SELECTION))) {
                    showErrorDialog();
                    return;
                }
                pathUrl = LoginYearUtil.replaceApiPathYear(pathUrl, year);
            }
        }

        // The dummy-ID rule applies only to year 2022 and a non-empty company ID. The ID text is
        // parsed with Integer.parseInt.
        if (String.valueOf(selectedItem.first).equals("2022")) {
            // 2022年度でダミーの企業IDが入力された場合はエラーを表示する。
            if (!mLoginCorpIdEditText.getText().toString().equals("")) {
                if (isDummyCorpId(Integer.parseInt(mLoginCorpIdEditText.getText().toString()))) {
                    showDummyCorpIdErrorDialog();
                    return;
                }
            }
        }

        // The selected year also goes to ApiTask's constructor, alongside the JSON body.
        ApiTask apiTask = new ApiTask(pathUrl, requestJson, selectedItem.first) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Stored in mDialog so onDestroy can dismiss it if the screen goes away during the
                // request.
                mDialog = Utils.getDialog(getActivity());
                mDialog.show();
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

                mDialog.dismiss();
            }

            @Override
            public void onApiSuccess(int responseCode, String responseData) {
                super.onApiSuccess(responseCode, responseData);
                LogUtil.d("responseCode : " + responseCode + ", " + responseData);

                ApiResponseLogin apiResponseLogin = null;
                try {
                    Gson gson = new Gson();
                    apiResponseLogin = gson.fromJson(responseData, ApiResponseLogin.class);
                } catch (JsonSyntaxException je) {
                    LogUtil.printStackTrace(je);
                    ApiTask.apiDialogFailedToJsonParse(getActivity(), getFragmentManager());
                    return;
                }

                if ("SUCCESS".equals(apiResponseLogin.status)) {
                    // Year and IDs are read again when the response arrives, and that is what gets
                    // stored as the login.
                    Pair<Integer, String> selectedItem = (Pair<Integer, String>) mLoginYearSpinner.getSelectedItem();
                    int year = selectedItem.first;
                    String corpId = mLoginCorpIdEditText.getText().toString();
                    String empStaffId = mLoginEmpStaffIdEditText.getText().toString();
                    // If the database write fails, the screen stays and a database error dialog
                    // appears; the fragment is not removed.
                    boolean isSuccess = DBAdapter.getInstance().login(year, corpId, empStaffId);
                    if (isSuccess) {
                        hideKeyBoard();
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        // This fragment is removed first, and then closeLockFragment is called.
                        ft.remove(LoginActivityFragment.this);
                        ft.commit();
                        closeLockFragment();
                    } else {
                        DBAdapter.newDialogFailedToWriteDatabaseShow(getFragmentManager(), null);
                    }

                } else if ("VALIDATION_ERROR".equals(apiResponseLogin.status)) {
                    // Each error's detail picks a message format, filled with the label of its
                    // target field. Details not listed here add nothing. Messages are joined with
                    // a blank line. Example: "required" on one field and "max_length" with value
                    // 20 on another give two paragraphs, the second quoting 20. If nothing
                    // matched, a generic validation message is shown instead.
                    String positiveText = getString(R.string.dialog_ok);
                    String message = "";
                    for (ApiResponse.Error error : apiResponseLogin.error) {
                        String errorMessage = "";
                        if ("required".equals(error.detail)) {
                            errorMessage = String.format(getString(R.string.dialog_login_api_varidation_error_required_format), getString(ApiResponseLogin.getTargetTextResId(error.target)));
                        } else if ("number_type_check".equals(error.detail)) {
                            errorMessage = String.format(getString(R.string.dialog_login_api_varidation_error_number_type_check_format), getString(ApiResponseLogin.getTargetTextResId(error.target)));
                        } else if ("alphanumber_check".equals(error.detail)) {
                            errorMessage = String.format(getString(R.string.dialog_login_api_varidation_error_alphanumber_check_format), getString(ApiResponseLogin.getTargetTextResId(error.target)));
                        } else if ("hankaku_check".equals(error.detail)) {
                            errorMessage = String.format(getString(R.string.dialog_login_api_varidation_error_hankaku_check_format), getString(ApiResponseLogin.getTargetTextResId(error.target)));
                        } else if ("max_length".equals(error.detail)) {
                            // Only max_length puts error.value into its message, through toString.
                            errorMessage = String.format(getString(R.string.dialog_login_api_varidation_error_max_length_format), getString(ApiResponseLogin.getTargetTextResId(error.target)), error.value.toString());
                        }
                        if (!TextUtils.isEmpty(errorMessage)) {
                            if (!TextUtils.isEmpty(message)) {
                                message += "\n\n";
                            }
                            message += errorMessage;
                        }
                    }
                    if (TextUtils.isEmpty(message)) {
                        message += getString(R.string.dialog_login_api_varidation_error_others);
                    }
                    DialogFragment dialogFragment = SimpleDialogFragment.newInstance(null, message, positiveText);
                    dialogFragment.show(getFragmentManager(), null);

                } else if ("AUTHORIZATION_FAILED".equals(apiResponseLogin.status)) {
                    // Each known failure status has its own fixed message.
                    String message = getString(R.string.dialog_login_api_authorization_faild);
                    String positiveText = getString(R.string.dialog_ok);
                    DialogFragment dialogFragment = SimpleDialogFragment.newInstance(null, message, positiveText);
                    dialogFragment.show(getFragmentManager(), null);

                } else if ("TMP_PASSWD_AUTHORIZATION_FAILED".equals(apiResponseLogin.status)) {
                    String message = getString(R.string.dialog_login_api_tmp_passwd_authorization_failed);
                    String positiveText = getString(R.string.dialog_ok);
                    DialogFragment dialogFragment = SimpleDialogFragment.newInstance(null, message, positiveText);
                    dialogFragment.show(getFragmentManager(), null);

                } else if ("FIRST_TIME_LOGIN_FAILED".equals(apiResponseLogin.status)) {
                    String message = getString(R.string.dialog_login_api_first_time_login_failed);
                    String positiveText = getString(R.string.dialog_ok);
                    DialogFragment dialogFragment = SimpleDialogFragment.newInstance(null, message, positiveText);
                    dialogFragment.show(getFragmentManager(), null);

                } else if ("INVALID_EVENT_ENTRY_PERIOD".equals(apiResponseLogin.status)) {
                    String message = getString(R.string.dialog_login_api_invalid_event_entry_period);
                    String positiveText = getString(R.string.dialog_ok);
                    DialogFragment dialogFragment = SimpleDialogFragment.newInstance(null, message, positiveText);
                    dialogFragment.show(getFragmentManager(), null);

                } else {
                    // Any other status, including a missing one, gets the generic login failure
                    // message.
                    String message = getString(R.string.dialog_login_api_others);
                    String positiveText = getString(R.string.dialog_ok);
                    DialogFragment dialogFragment = SimpleDialogFragment.newInstance(null, message, positiveText);
                    dialogFragment.show(getFragmentManager(), null);
                }
            }

            @Override
            public void onApiFailure(int responseCode, String responseData) {
                // Any HTTP or network failure of the login request shows the same network error
                // dialog.
                super.onApiFailure(responseCode, responseData);
                LogUtil.d("responseCode : " + responseCode + ", " + responseData);

                ApiTask.apiDialogFailedToNetwork(getActivity(), getFragmentManager());
            }

            @Override
            protected void onMaintenance() {
                // Maintenance gets its own dialog and not the network error dialog.
                super.onMaintenance();

                ApiTask.apiDialogUnderMaintenance(getActivity(), getFragmentManager());
            }
        };

        apiTask.execute();
    }

    /**
     * Shown when the placeholder year is selected at login.
     */
    private void showErrorDialog() {
        String message = getString(R.string.login_year_dialog_message);
        String positiveText = getString(R.string.dialog_ok);
        DialogFragment dialogFragment = SimpleDialogFragment.newInstance(null, message, positiveText);
        dialogFragment.show(getFragmentManager(), null);
    }

    /**
     * Shown when a 2022 login uses a company ID that isDummyCorpId accepts.
     */
    private void showDummyCorpIdErrorDialog() {
        String message = getString(R.string.dummy_corpId_login_dialog_message);
        String positiveText = getString(R.string.dialog_ok);
        DialogFragment dialogFragment = SimpleDialogFragment.newInstance(null, message, positiveText);
        dialogFragment.show(getFragmentManager(), null);
    }

    /**
     * The callback is registered before the check starts, so fiscal years are requested only after
     * MultiCheckUtils reports back.
     */
    private void requestApiAppVersion() {
        MultiCheckUtils.getInstance().setOnCallBackApiVersion(new MultiCheckUtils.OnCallBackAppVersion() {
            @Override
            public void callBackAppVersion() {
                requestApiFiscalYear();
            }
        });
        MultiCheckUtils.getInstance().requestApiAppVersion(this);
    }

    /**
     * Failure and an unusable response end the same way: the form is disabled through
     * setupContents(null) and the retry dialog is shown. Pressing its button calls this method
     * again.
     */
    private void requestApiFiscalYear() {
        String pathUrl = Constants.API_FISCAL_YEAR;

        if(TextUtils.isEmpty(pathUrl)) {
            LogUtil.e("API url is empty!");
            return;
        }

        ApiTask apiTask = new ApiTask(pathUrl) {

            // This task keeps its own progress dialog, and puts it in mDialog too, so that
            // onDestroy dismisses it.
            private Dialog dialog = mDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Kept in a field of the task so onPostExecute dismisses the dialog this task
                // opened, even if mDialog was replaced later.
                dialog = Utils.getDialog(getActivity());
                mDialog = dialog;
                dialog.show();
            }

            @Override
            protected void onPostExecute(Object result) {
                // An answer that arrives after the screen was destroyed is dropped.
                if (isAdded()) {
                    super.onPostExecute(result);
                }
                // Dismissed even when the fragment is gone and the result was dropped, so the
                // progress dialog never stays on screen.
                dialog.dismiss();
            }

            @Override
            public void onApiSuccess(int responseCode, String responseData) {
                super.onApiSuccess(responseCode, responseData);

                ArrayList<FiscalYear> fiscalYears = new ArrayList<>();
                ApiResponseFiscalYear apiResponseFiscalYear = null;
                try {
                    // An empty body is raised as JsonSyntaxException so it takes the same retry
                    // path as unreadable JSON.
                    if (TextUtils.isEmpty(responseData)) {
                        throw new JsonSyntaxException("responseData is empty!");
                    }
                    Gson gson = new Gson();
                    apiResponseFiscalYear = gson.fromJson(responseData, ApiResponseFiscalYear.class);
                    // Arrays.asList throws on a null array, so a response without fiscal years
                    // also lands in the catch.
                    fiscalYears.addAll(Arrays.asList(apiResponseFiscalYear.getFiscalYears()));

                } catch (Exception e) {
                    LogUtil.printStackTrace(e);
                    setupContents(null);
                    dialogFiscalYearShow();
                    return;
                }

                // Must come before deleteInvalidDatas, which reads the saved copy back instead of
                // this response.
                FiscalYearUtil.saveFiscalYear(apiResponseFiscalYear);
                deleteInvalidDatas();
                setupContents(apiResponseFiscalYear);
                // A successful retry closes any retry dialog still showing.
                dialogFiscalYearDismiss();
                List<String> years = apiResponseFiscalYear
                        .getActiveFiscalYears().stream()
                        .map(FiscalYear::getYear)
                        .collect(Collectors.toList());
                // Notices are fetched only for the years marked active, as strings for the API
                // path.
                setupAnnounce(years);
            }

            @Override
            public void onApiFailure(int responseCode, String responseData) {
                super.onApiFailure(responseCode, responseData);
                LogUtil.d("responseCode : " + responseCode + ", " + responseData);

                setupContents(null);
                dialogFiscalYearShow();
            }
        };

        apiTask.execute();
    }

    /**
     * Deletes stored data for years missing from the saved active list. It therefore depends on
     * saveFiscalYear having run first.
     */
    private void deleteInvalidDatas() {
        int[] activeYears = FiscalYearUtil.loadFiscalYear().getActiveYears();
        DBAdapter.getInstance().deleteDataNotInYears(activeYears);
    }

    /**
     * Finds the retry dialog by its tag and does nothing if none is showing.
     */
    private void dialogFiscalYearDismiss() {
        FragmentManager fm = getFragmentManager();
        FiscalYearDialogFragment dialogFragment = (FiscalYearDialogFragment) fm.findFragmentByTag(TAG_DIALOG_FISCAL_YEAR);
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    /**
     * Shows the retry dialog only when none is already showing, so repeated failures do not stack
     * dialogs. The target fragment and request code route its button back to onActivityResult.
     * Making it non-cancelable leaves the retry button as the only way to close it.
     */
    private void dialogFiscalYearShow() {
        FragmentManager fm = getFragmentManager();
        FiscalYearDialogFragment dialogFragment = (FiscalYearDialogFragment) fm.findFragmentByTag(TAG_DIALOG_FISCAL_YEAR);
        if (dialogFragment == null) {
            dialogFragment = new FiscalYearDialogFragment();
            dialogFragment.setTargetFragment(LoginActivityFragment.this, REQUESTCODE_DIALOG_FISCAL_YEAR);
            dialogFragment.setCancelable(false);
            dialogFragment.show(fm, TAG_DIALOG_FISCAL_YEAR);
        }
    }

    /**
     * Retrying runs only the fiscal-year request, not the version check.
     */
    private void dialogFiscalYearFailedPositive() {
        requestApiFiscalYear();
    }

    /**
     * The three ranges are inclusive at both ends. Example: 3011999 and 3025500 are inside, and
     * return true. 3012000 falls in the gap after the first range, and 3020000 in the gap after
     * the second, so both return false.
     */
    private boolean isDummyCorpId(int corpId) {
        if (3001000 <= corpId && corpId <= 3011999) {
            return true;
        }
        if (3017000 <= corpId && corpId <= 3019999) {
            return true;
        }
        if (3022000 <= corpId && corpId <= 3031999) {
            return true;
        }
        return false;
    }

    /**
     * A public static nested class, as the framework needs to recreate fragments. It reaches its
     * owner only through getTargetFragment.
     */
    public static class FiscalYearDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Closes the dialog first, then passes the answer on if the target fragment
                    // still exists.
                    dismiss();

                    Intent intent = new Intent();
                    LoginActivityFragment fragment = (LoginActivityFragment) getTargetFragment();
                    if (fragment == null) {
                        return;
                    }
                    if (getArguments() != null) {
                        intent.putExtras(getArguments());
                    }
                    // which is DialogInterface.BUTTON_POSITIVE for this dialog's only button,
                    // which is the resultCode onActivityResult checks for.
                    fragment.onActivityResult(getTargetRequestCode(), which, intent);
                }
            };

            // setCancelable(false) here, together with the one on the fragment, keeps back presses
            // and outside touches from closing the dialog.
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.dialog_login_fiscal_year_message)
                    .setPositiveButton(R.string.dialog_login_fiscal_year_positive, onClickListener)
                    .setCancelable(false)
                    .create();
        }
    }
}
